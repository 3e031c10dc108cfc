package app.vehicle;

import app.functions.FunctionReferenceImpl;
import app.call.Mapper;

// Function reference to ReplyFormatter.gearText.
public final class GearTextMapper extends FunctionReferenceImpl implements Mapper {
    public static final GearTextMapper INSTANCE =
            new GearTextMapper(1, ReplyFormatter.class, "gearText", "gearText(I)Ljava/lang/String;", 1);

    @Override
    public final Object apply2(Object obj) {
        // Any Number is accepted and cut to an int first. A non-Number argument fails with
        // ClassCastException.
        return ReplyFormatter.gearText(((Number) obj).intValue());
    }

    public GearTextMapper(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
