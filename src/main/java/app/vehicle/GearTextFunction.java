package app.vehicle;

import app.functions.FunctionReferenceImpl;
import app.call.Mapper;

// Function reference to ReplyFormatter.gearText.
public final class GearTextFunction extends FunctionReferenceImpl implements Mapper {
    public static final GearTextFunction INSTANCE =
            new GearTextFunction(1, ReplyFormatter.class, "gearText", "gearText(I)Ljava/lang/String;", 1);

    @Override
    public final Object apply2(Object obj) {
        // The argument must be a Number. It is narrowed to int before gearText, so a long or
        // double loses its high bits or fraction.
        return ReplyFormatter.gearText(((Number) obj).intValue());
    }

    public GearTextFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
