// No-argument function references bound by name; kind picks the method the reference names.
package app.bridge;

import app.call.Supplier;
import app.report.ReportBuilder;

public final class RootTask extends r0.g_2 implements Supplier {
    public final int kind;

    public RootTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags, unused);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 16:
                return ((ReportBuilder) this.c).stopReason();
            default:
                throw new IllegalStateException("RootTask kind " + this.kind);
        }
    }
}
