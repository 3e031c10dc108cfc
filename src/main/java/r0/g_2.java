// Minified name for kotlin.jvm.internal.FunctionReferenceImpl, as the first commit calls it; c is the bound receiver.
package r0;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class g_2 extends FunctionReferenceImpl {
    public final Object c;

    public g_2(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
        this.c = getBoundReceiver();
    }

    // The trailing int is left over from R8 and has no meaning here.
    public g_2(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags);
        this.c = receiver;
    }
}
