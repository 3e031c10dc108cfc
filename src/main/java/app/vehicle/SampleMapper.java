/*
 * Maps a property id to one reading taken from a shared values map, id set and start time, with
 * kind choosing the result: 0 gives a double signal, 1 a gear letter from an int signal, and any
 * other kind a value paired with its time.
 */
package app.vehicle;

import java.util.HashMap;
import java.util.HashSet;

public final class SampleMapper implements q0.l_2 {
    public final int kind;
    public final HashMap $values;
    public final HashSet $ids;
    public final long $startTime;

    public SampleMapper(HashMap hashMap, HashSet hashSet, long j, int i) {
        this.kind = i;
        this.$values = hashMap;
        this.$ids = hashSet;
        this.$startTime = j;
    }

    @Override
    public final Object d(Object obj) {
        int i = this.kind;
        Integer num = (Integer) obj;
        switch (i) {
            case 0:
                return VehicleSignalParser.readDoubleSignal(this.$values, this.$ids, this.$startTime, num.intValue(), false);
            case 1:
                u0.c_2 intRange = new u0.c_2(1, 6, 1);
                // Bounds 1 and 6 are passed to readIntSignal before toGearLetter turns the result
                // into a letter.
                return VehicleValueChecks.toGearLetter(VehicleSignalParser.readIntSignal(this.$values, this.$ids, this.$startTime, num.intValue(), intRange));
            default:
                // Only values from 6 to 17 are kept, paired with their timestamp in milliseconds
                int iIntValue = num.intValue();
                HashMap hashMap = this.$values;
                Number numReadNumber = VehicleSignalParser.readDoubleSignal(hashMap, this.$ids, this.$startTime, iIntValue, true);
                d0.b_2 pair = null;
                if (numReadNumber != null) {
                    double dDoubleValue = numReadNumber.doubleValue();
                    // Both bounds are inclusive, and NaN fails both comparisons, so it is dropped
                    // too.
                    if (!(6.0 <= dDoubleValue) || !(dDoubleValue <= 17.0)) {
                        numReadNumber = null;
                    }
                    if (numReadNumber != null) {
                        Double dValueOf = Double.valueOf(numReadNumber.doubleValue());
                        Long l = ((Mp4Boxes) e0.z_2.h(hashMap, num)).reportedNs;
                        r0.h_2.b(l);
                        // Nanoseconds become milliseconds by integer division, e.g. 2,500,999,999
                        // ns gives 2500 ms.
                        pair = new d0.b_2(dValueOf, Long.valueOf(l.longValue() / 1000000L));
                    }
                }
                return pair;
        }
    }
}
