/*
 * Holds one recorded segment of a clip: the clip name, its directory, and its first and last
 * timestamps in microseconds. Equality and hashing cover all four fields. Because lastUs can
 * change after construction, a Segment's hash and equality also change when it is updated.
 */
package app.storage;

import kotlin.jvm.internal.Intrinsics;

import util.Strings;

import java.io.File;

public final class Segment {
    public final String clip;

    public final long firstUs;

    public final File dir;

    /**
     * This is the only mutable field, so a Segment kept in a hash set or used as a map key must
     * not have lastUs changed while it is stored there.
     */
    public long lastUs;

    /**
     * @param clip clip name.
     * @param dir the segment directory.
     * @param firstUs first timestamp, in microseconds.
     * @param lastUs last timestamp, in microseconds.
     */
    public Segment(String clip, File dir, long firstUs, long lastUs) {
        // Both reference fields are required, so equals and hashCode can dereference them without
        // checking for null.
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(dir, "dir");
        this.clip = clip;
        this.dir = dir;
        this.firstUs = firstUs;
        this.lastUs = lastUs;
    }




    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Segment)) return false;
        final Segment that = (Segment)other;
        if (!this.clip.equals(that.clip)) return false;
        if (!this.dir.equals(that.dir)) return false;
        if (this.firstUs != that.firstUs) return false;
        return this.lastUs == that.lastUs;
    }




    @Override public final int hashCode() {
        int result = this.clip.hashCode() * 31;
        result = (result + this.dir.hashCode()) * 31;
        result = Strings.addLongHash(this.firstUs, result, 31);
        result = result + Long.hashCode(this.lastUs);
        return result;
    }




    @Override public final String toString() {
        final long lastUs = this.lastUs;
        return "Segment(clip=" + this.clip + ", dir=" + this.dir + ", firstUs=" + this.firstUs + ", lastUs=" + lastUs + ")";
    }
}
