package app.device2;

/**
 * Value type; two instances are equal when both times match, and a null startedAtMs equals only
 * another null.
 */
public final class ParkedIntent {
    public final Long startedAtMs;
    public final long validUntilMs;

    public ParkedIntent(long j, Long l) {
        this.startedAtMs = l;
        this.validUntilMs = j;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParkedIntent)) {
            return false;
        }
        ParkedIntent parkedIntent = (ParkedIntent) obj;
        return r0.h_2.a(this.startedAtMs, parkedIntent.startedAtMs) && this.validUntilMs == parkedIntent.validUntilMs;
    }

    @Override
    public final int hashCode() {
        Long l = this.startedAtMs;
        // Computed as 31 times the start hash plus the validUntilMs hash, with a null start
        // counted as 0.
        return Long.hashCode(this.validUntilMs) + ((l == null ? 0 : l.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "ParkedIntent(startedAtMs=" + this.startedAtMs + ", validUntilMs=" + this.validUntilMs + ")";
    }
}
