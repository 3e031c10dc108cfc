package app.vehicle;

/**
 * What the car reports at one moment: charge, ranges, fuel, gear, ignition and door locks. Any
 * field may be null, meaning the car did not say.
 */
public final class VehicleStatus {
    public final Integer soc;
    public final Integer rangeKm;
    public final Integer fuelPercent;
    public final Integer fuelRangeKm;
    public final Double batteryKwh;
    public final String gear;
    public final Boolean ignitionOn;
    public final Boolean doorsLocked;

    public VehicleStatus(Integer soc, Integer rangeKm, Integer fuelPercent, Integer fuelRangeKm, Double batteryKwh, String gear, Boolean ignitionOn, Boolean doorsLocked) {
        this.soc = soc;
        this.rangeKm = rangeKm;
        this.fuelPercent = fuelPercent;
        this.fuelRangeKm = fuelRangeKm;
        this.batteryKwh = batteryKwh;
        this.gear = gear;
        this.ignitionOn = ignitionOn;
        this.doorsLocked = doorsLocked;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehicleStatus)) {
            return false;
        }
        VehicleStatus other = (VehicleStatus) obj;
        return r0.h_2.a(this.soc, other.soc) && r0.h_2.a(this.rangeKm, other.rangeKm) && r0.h_2.a(this.fuelPercent, other.fuelPercent) && r0.h_2.a(this.fuelRangeKm, other.fuelRangeKm) && r0.h_2.a(this.batteryKwh, other.batteryKwh) && r0.h_2.a(this.gear, other.gear) && r0.h_2.a(this.ignitionOn, other.ignitionOn) && r0.h_2.a(this.doorsLocked, other.doorsLocked);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(this.soc, this.rangeKm, this.fuelPercent, this.fuelRangeKm, this.batteryKwh, this.gear, this.ignitionOn, this.doorsLocked);
    }

    @Override
    public final String toString() {
        return "VehicleStatus(soc=" + this.soc + ", rangeKm=" + this.rangeKm + ", fuelPercent=" + this.fuelPercent + ", fuelRangeKm=" + this.fuelRangeKm
                + ", batteryKwh=" + this.batteryKwh + ", gear=" + this.gear + ", ignitionOn=" + this.ignitionOn + ", doorsLocked=" + this.doorsLocked + ")";
    }
}
