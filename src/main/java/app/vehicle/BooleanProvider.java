// Suppliers that pair two values; kind picks the body. 0 gives the shifter position for a car_service reading:
// the gear the reading carries, or else the gear that the given source reads.
package app.vehicle;

import app.call.Supplier;

public final class BooleanProvider implements Supplier {
    public final Object first;
    public final Object second;
    public final int kind;

    public BooleanProvider(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                Supplier gearSource = (Supplier) this.first;
                DiLinkObservation observation = (DiLinkObservation) this.second;
                // The gear source is asked only when the reading has none, as it may wait on the
                // car.
                String gear = observation.gear;
                if (gear == null && gearSource != null) {
                    gear = (String) gearSource.get();
                }
                return gear;
            }
            default:
                throw new IllegalArgumentException("BooleanProvider kind " + this.kind);
        }
    }
}
