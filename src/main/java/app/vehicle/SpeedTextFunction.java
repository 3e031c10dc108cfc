package app.vehicle;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;

// Function reference to ReplyFormatter.speedText. The speed arrives as the raw bits of a float;
// infinity, NaN and -1 mean there is no reading.
public final class SpeedTextFunction extends FunctionReferenceImpl implements Mapper {
    public static final SpeedTextFunction INSTANCE =
            new SpeedTextFunction(1, ReplyFormatter.class, "speedText", "speedText(I)Ljava/lang/String;", 1);

    @Override
    public final Object apply2(Object obj) {
        // Example: the bits 0x41200000 decode to 10.0 and print "10.0 km/h". Locale.US keeps a dot
        // as the decimal separator.
        int intValue = ((Number) obj).intValue();
        Set set = ReplyFormatter.sentinels;
        float intBitsToFloat = Float.intBitsToFloat(intValue);
        // Only exactly -1.0 is taken as no reading. Other negative values print as speeds.
        if (!Float.isInfinite(intBitsToFloat) && !Float.isNaN(intBitsToFloat) && intBitsToFloat != -1.0f) {
            return String.format(Locale.US, "%.1f km/h", Arrays.copyOf(new Object[]{Float.valueOf(intBitsToFloat)}, 1));
        }
        return "no reading (float sentinel)";
    }

    public SpeedTextFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
