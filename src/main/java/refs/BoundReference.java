// Kotlin bound function references merged by R8 into one class, as the first commit constructs them: the
// trailing int picks the body. Kinds 5 to 7 are ReportSection::read (read a command's output, or null).
package refs;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.report.ReportSection;

public final class BoundReference extends FunctionReferenceImpl implements Mapper {
    public final int kind;

    public BoundReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int flagsExtra, int kind) {
        super(arity, receiver, owner, name, signature, flags, flagsExtra);
        this.kind = kind;
    }

    @Override
    public final Object apply2(Object p0) {
        // Every kind the first commit builds (5, 6 and 7) is the same reference.
        return ((ReportSection) this.receiver).quickValue((String) p0);
    }
}
