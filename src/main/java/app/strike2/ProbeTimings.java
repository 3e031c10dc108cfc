package app.strike2;

import app.util.Strings;

/**
 * Fixed timing constants in milliseconds. Every instance equals every other, and hashCode mixes
 * only the constants.
 */
public final class ProbeTimings {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ProbeTimings;
    }

    @Override
    public final int hashCode() {
        int seed = Long.hashCode(4000L) * 31;
        return Long.hashCode(1500L) + Strings.combineLongHash(2000L, Strings.combineLongHash(12000L, Strings.combineLongHash(5000L, Strings.combineLongHash(4000L, seed, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "ProbeTimings(connectMs=4000, readMs=4000, attemptMs=5000, networkMs=12000, stallMs=2000, retryMs=1500)";
    }
}
