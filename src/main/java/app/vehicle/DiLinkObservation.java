/*
 * Holds one immutable snapshot of the readings soc, rangeKm, gear, accOn, locked, voltage,
 * voltageSampledAtMs, ignition and driverUnseen, and gives it value semantics. Nothing can be
 * changed after construction, so a changed reading always means a new object. The nine-argument
 * constructor stores its values as given. The ten-argument constructor and withDriverUnseen pick
 * some values from flag bits in an int mask and then delegate to it. equals, hashCode and toString
 * all cover the same nine fields in declaration order.
 */
package app.vehicle;

public final class DiLinkObservation {
    /**
     * Every reading except driverUnseen is boxed, so each may be null; equals, hashCode and
     * toString handle a null field as an ordinary value, and hashCode counts it as 0.
     */
    public final Integer soc;
    public final Integer rangeKm;
    public final String gear;
    public final Boolean accOn;
    public final Boolean locked;
    public final Double voltage;
    /**
     * Kept beside voltage, but nothing in this class ties the two together, so either one can be
     * null on its own.
     */
    public final Long voltageSampledAtMs;
    public final ClipChannelState ignition;
    /**
     * Primitive, so it is always true or false; the masked constructor forces it to false when bit
     * value 256 is set in the mask.
     */
    public final boolean driverUnseen;

    /**
     * Only bit values 128 and 256 of the mask are read: 128 replaces exchange with null for
     * ignition, and 256 forces driverUnseen to false. For example, i = 0 keeps both arguments,
     * while i = 384 gives ignition null and driverUnseen false.
     */
    public DiLinkObservation(Integer soc, Integer rangeKm, String gear, Boolean accOn, Boolean locked, Double d, Long l, ClipChannelState exchange, boolean z, int i) {
        this(soc, rangeKm, gear, accOn, locked, d, l, (i & 128) == 0 ? exchange : null, (i & 256) != 0 ? false : z);
    }

    // accOn is carried over only when bit 8 of the mask is set, else it reads as false
    public static DiLinkObservation withDriverUnseen(DiLinkObservation diLinkObservation, boolean z, int i) {
        // Copies every other field from the source and takes z as driverUnseen, leaving the source
        // object untouched. Example: mask 8 keeps the source accOn, while mask 0 yields
        // Boolean.FALSE even when the source held true or null.
        return new DiLinkObservation(diLinkObservation.soc, diLinkObservation.rangeKm, diLinkObservation.gear, (i & 8) != 0 ? diLinkObservation.accOn : Boolean.FALSE, diLinkObservation.locked, diLinkObservation.voltage, diLinkObservation.voltageSampledAtMs, diLinkObservation.ignition, z);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DiLinkObservation)) {
            return false;
        }
        DiLinkObservation diLinkObservation = (DiLinkObservation) obj;
        // Compares the eight boxed fields pair by pair through r0.h_2.a and the primitive
        // driverUnseen with ==; since the class is final, the instanceof test above only ever
        // admits this exact type.
        return r0.h_2.a(this.soc, diLinkObservation.soc) && r0.h_2.a(this.rangeKm, diLinkObservation.rangeKm) && r0.h_2.a(this.gear, diLinkObservation.gear) && r0.h_2.a(this.accOn, diLinkObservation.accOn) && r0.h_2.a(this.locked, diLinkObservation.locked) && r0.h_2.a(this.voltage, diLinkObservation.voltage) && r0.h_2.a(this.voltageSampledAtMs, diLinkObservation.voltageSampledAtMs) && r0.h_2.a(this.ignition, diLinkObservation.ignition) && this.driverUnseen == diLinkObservation.driverUnseen;
    }

    @Override
    public final int hashCode() {
        Integer num = this.soc;
        // Uses the usual multiply-by-31 chain in field order with null counted as 0, and adds
        // driverUnseen last after the final multiply, so reordering the fields changes every hash.
        int iHashCode = (num == null ? 0 : num.hashCode()) * 31;
        Integer num2 = this.rangeKm;
        int iHashCode2 = (iHashCode + (num2 == null ? 0 : num2.hashCode())) * 31;
        String str = this.gear;
        int iHashCode3 = (iHashCode2 + (str == null ? 0 : str.hashCode())) * 31;
        Boolean bool = this.accOn;
        int iHashCode4 = (iHashCode3 + (bool == null ? 0 : bool.hashCode())) * 31;
        Boolean bool2 = this.locked;
        int iHashCode5 = (iHashCode4 + (bool2 == null ? 0 : bool2.hashCode())) * 31;
        Double d = this.voltage;
        int iHashCode6 = (iHashCode5 + (d == null ? 0 : d.hashCode())) * 31;
        Long l = this.voltageSampledAtMs;
        int iHashCode7 = (iHashCode6 + (l == null ? 0 : l.hashCode())) * 31;
        ClipChannelState exchange = this.ignition;
        return Boolean.hashCode(this.driverUnseen) + ((iHashCode7 + (exchange != null ? exchange.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        Integer num = this.soc;
        Integer num2 = this.rangeKm;
        String str = this.gear;
        Boolean bool = this.accOn;
        Boolean bool2 = this.locked;
        Double d = this.voltage;
        Long l = this.voltageSampledAtMs;
        ClipChannelState exchange = this.ignition;
        boolean z = this.driverUnseen;
        // The printed label is DiLink5Observation, followed by each field as name=value, with null
        // printed for absent readings.
        return "DiLink5Observation(soc=" + num + ", rangeKm=" + num2 + ", gear=" + str + ", accOn=" + bool + ", locked=" + bool2
                + ", voltage=" + d + ", voltageSampledAtMs=" + l + ", ignition=" + exchange + ", driverUnseen=" + z + ")";
    }

    /**
     * Plain field-by-field constructor with no checks; every other construction path in this class
     * ends here.
     */
    public DiLinkObservation(Integer num, Integer num2, String str, Boolean bool, Boolean bool2, Double d, Long l, ClipChannelState exchange, boolean z) {
        this.soc = num;
        this.rangeKm = num2;
        this.gear = str;
        this.accOn = bool;
        this.locked = bool2;
        this.voltage = d;
        this.voltageSampledAtMs = l;
        this.ignition = exchange;
        this.driverUnseen = z;
    }
}
