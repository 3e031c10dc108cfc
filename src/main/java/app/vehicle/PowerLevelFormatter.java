package app.vehicle;

import b.Strings;
import app.call.Function1;
import app.functions.FunctionReferenceImpl;
import x0.i_2;

/**
 * Explains a raw {@code powerlevel} reading in plain words.
 */
public final class PowerLevelFormatter extends FunctionReferenceImpl implements Function1 {
    public static final PowerLevelFormatter INSTANCE = new PowerLevelFormatter(1,
            DeviceProbe.class, "powerLevelText",
            "powerLevelText(Ljava/lang/Object;)Ljava/lang/String;", 1);

    @Override
    public final Object invoke(Object p1) {
        final i_2 vinPattern = DeviceProbe.vinPattern;
        // Any Number is accepted and truncated by intValue, so 2.9 reads as 2.
        final Number number = p1 instanceof Number ? (Number) p1 : null;
        if (number != null) {
            final int value = number.intValue();
            // accState is called before the sentinel check, so it also runs for 4 and 255, where
            // its result goes unused.
            final Boolean acc = VehicleValueChecks.toDriveFlag(value);
            // 4 and 255 are sentinel values.
            if (value != 4 && value != 255) {
                if (acc == null) {
                    return Strings.concat(value, "raw ", ", Strike reads no usable value");
                }
                final Integer boxed = value;
                // A value of 1 skips the polled check, so it always gets the parked-unknown
                // suffix.
                final Boolean polled = value != 1 ? VehicleValueChecks.toDriveFlag(boxed) : null;
                final String off = "off";
                if (polled == null) {
                    return "raw " + value + ", Strike reads ACC " + (acc.booleanValue() ? "on" : off)
                            + ", unknown when polled while parked";
                }
                return "raw " + value + ", Strike reads ACC " + (acc.booleanValue() ? "on" : off);
            }
            return Strings.concat(value, "raw ", ", a sentinel, not a usable ACC reading");
        }
        // A null argument also lands here, giving "raw null, not a number".
        return "raw " + p1 + ", not a number";
    }
    public PowerLevelFormatter(
            int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
