/*
 * Turns raw integer and double vehicle signals into checked values, returning null whenever an
 * input is null or fails its check, so callers can pass results on without further tests. The
 * integer checks use u0.c_2 instances built with the bounds written in each method, and gear codes
 * index GEAR_LETTERS. Voltages and percentages are screened for NaN, infinity and range before
 * use. The methods are static and read no mutable state.
 */
package app.vehicle;

import d0.d_2;
import u0.c_2;

public abstract class VehicleValueChecks {
    /**
     * The order matters: toGearLetter maps code 1 to P through code 6 to S by indexing at code
     * minus one.
     */
    public static final String[] GEAR_LETTERS = {"P", "R", "N", "D", "M", "S"};
    public static final d_2 LIMIT_SET_A = new d_2(new ProbeSupplier(11));
    public static final d_2 LIMIT_SET_B = new d_2(new ProbeSupplier(12));

    public static final Boolean toDriveFlag(Integer num) {
        if (num == null || !new c_2(0, 3, 1).a(num)) {
            return null;
        }
        // Among codes the c_2(0, 3, 1) check accepts, 2 and above give true and anything lower
        // gives false.
        return Boolean.valueOf(num.intValue() >= 2);
    }

    public static final Integer validPercent(Integer num) {
        boolean zContains;
        if (num == null) {
            zContains = false;
        } else {
            num.intValue();
            // When the c_2(1, 100, 1) check accepts a value, it is returned unchanged rather than
            // clamped.
            zContains = new c_2(1, 100, 1).a(num);
        }
        if (zContains) {
            return num;
        }
        return null;
    }

    public static final Integer validDuration(Integer num) {
        boolean zContains;
        if (num == null) {
            zContains = false;
        } else {
            num.intValue();
            // Same pattern as validPercent, with the bounds 1 and 1200 passed to c_2.
            zContains = new c_2(1, 1200, 1).a(num);
        }
        if (zContains) {
            return num;
        }
        return null;
    }

    public static final String toGearLetter(Integer num) {
        if (num == null || !new c_2(1, 6, 1).a(num)) {
            return null;
        }
        // Example: code 4 gives D; the check above must keep the index inside the six letters.
        return GEAR_LETTERS[num.intValue() - 1];
    }

    // 1 reads as false, 2 as true, anything else is unknown
    public static final Boolean toBooleanFlag(Integer num) {
        if (num != null && num.intValue() == 1) {
            return Boolean.FALSE;
        }
        if (num == null || num.intValue() != 2) {
            return null;
        }
        return Boolean.TRUE;
    }

    // with a reference above 5, the voltage per hundredth of it must lie in range
    public static final boolean isVoltageSane(Double d, Integer num) {
        if (d != null) {
            double dDoubleValue = d.doubleValue();
            // The voltage must be finite and strictly between 1 and 120 before any other test
            // runs.
            if (!Double.isInfinite(dDoubleValue) && !Double.isNaN(dDoubleValue) && d.doubleValue() > 1.0d && d.doubleValue() < 120.0d) {
                if (num != null && num.intValue() > 5) {
                    // Example: d 12.6 with num 14 gives 12.6 / 0.14 = 90, which is inside 20 to
                    // 130 and not above 90, so it is accepted; d 13 with num 14 gives about 92.9,
                    // and because 13 is within 5 of 14 it is rejected.
                    double dDoubleValue4 = d.doubleValue() / (num.intValue() / 100.0d);
                    if (dDoubleValue4 < 20.0d || dDoubleValue4 > 130.0d) {
                        return false;
                    }
                    return dDoubleValue4 <= 90.0d || Math.abs(d.doubleValue() - num.intValue()) >= 5.0d;
                }
                // Without a usable reference (null, or 5 and below), only voltages under 90 pass;
                // for example, 95 fails.
                if (d.doubleValue() < 90.0d) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final Integer validRangeKm(Integer num) {
        boolean zContains;
        if (num == null) {
            zContains = false;
        } else {
            num.intValue();
            // Same pattern as validPercent, with the bounds 1 and 999 passed to c_2.
            zContains = new c_2(1, 999, 1).a(num);
        }
        if (zContains) {
            return num;
        }
        return null;
    }

    public static final Integer toPercentRounded(Double d) {
        boolean z;
        if (d != null) {
            double dDoubleValue = d.doubleValue();
            // Only finite values above 0 and up to 100 are rounded, half up through Math.round:
            // 49.5 gives 50 and 0.4 gives 0, so an accepted input can still return 0.
            if (!Double.isInfinite(dDoubleValue) && !Double.isNaN(dDoubleValue) && d.doubleValue() > 0.0d && d.doubleValue() <= 100.0d) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                return Integer.valueOf((int) Math.round(d.doubleValue()));
            }
            return null;
        }
        return null;
    }
}
