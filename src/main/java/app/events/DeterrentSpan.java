/*
 * Holds a deterrent span: a start time and an end time that may be null. equals, hashCode and
 * toString each use both fields.
 */
package app.events;

import app.functions.Intrinsics;

public final class DeterrentSpan {
    public final Long endMs;
    public final long startMs;

    public DeterrentSpan(long startMs, Long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeterrentSpan)) {
            return false;
        }
        DeterrentSpan deterrentSpan = (DeterrentSpan) obj;
        if (this.startMs != deterrentSpan.startMs) {
            return false;
        }
        return Intrinsics.areEqual(this.endMs, deterrentSpan.endMs);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hash is 31 * hash(startMs) + hash(endMs), with 0 for a null end, so spans that are equal
        // hash alike; e.g. startMs 0 with a null end gives 0.
        int code = Long.hashCode(this.startMs) * 31;
        Long l = this.endMs;
        return code + (l == null ? 0 : l.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DeterrentSpan(startMs=" + this.startMs + ", endMs=" + this.endMs + ")";
    }
}
