package app.device2;

import java.util.HashSet;

public final class DetailRecord {
    public final long startMs;
    public int count;
    public long timestampMs;

    public final HashSet details;

    /**
     * Starts with count 1 and a set that holds the first detail; later duplicate details collapse
     * in the set.
     */
    public DetailRecord(long j, String str, long j2) {
        this.startMs = j;
        this.count = 1;
        this.timestampMs = j2;
        String[] strArr = {str};
        HashSet hashSet = new HashSet(e0.z_2.n(1));
        hashSet.add(strArr[0]);
        this.details = hashSet;
    }
}
