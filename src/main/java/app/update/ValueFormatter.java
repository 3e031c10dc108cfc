/*
 * A one-argument formatter chosen by kind: kind 0 turns a Byte into two lowercase hex digits, and
 * any other kind turns a Number into a range text using VehicleValueChecks.validRangeKm and
 * Strings.withSuffix.
 */
package app.update;

import app.text.Strings;
import app.vehicle.VehicleValueChecks;

import java.util.Arrays;

public final class ValueFormatter implements q0.l_2 {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object d(Object i) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                // A byte as two lowercase hex digits.
                return String.format("%02x", Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) i).byteValue() & 255)}, 1));
            default:
                // A range in km, or null when it is not valid.
                String rangeKm;
                Number number = (Number) i;
                r0.h_2.e(number, "it");
                // The number is truncated to int before the check, so 123.9 is checked as 123.
                Number validRangeKm = VehicleValueChecks.validRangeKm(number.intValue());
                if (validRangeKm != null) {
                    rangeKm = Strings.withSuffix(validRangeKm.intValue(), " km");
                } else {
                    rangeKm = null;
                }
                return rangeKm;
        }
    }
}
