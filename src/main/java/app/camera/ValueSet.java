package app.camera;

import java.util.List;

/** A flag paired with either a boolean array or a list of values. */
public final class ValueSet {

    public final boolean inclusive;

    /**
     * Holds a boolean[] or a List, depending on which constructor ran, so readers must check the
     * type.
     */
    public final Object values;
    public ValueSet(boolean enabled, boolean[] codecAdaptive) {
        this.inclusive = enabled;
        this.values = codecAdaptive;
    }

    public ValueSet(List values, boolean driverFocus) {
        r0.h_2.e(values, "values");
        this.values = values;
        this.inclusive = driverFocus;
    }

}
