/*
 * Immutable value pairing a required AudioConfig with an optional first Sample, giving
 * field-by-field equality, hashing and a readable string.
 */
package app.device2;

import app.storage.Sample;
import kotlin.jvm.internal.Intrinsics;

// The config of an audio start and its first item.

public final class AudioStart {
    public final AudioConfig config;
    public final Sample first;

    /**
     * config must not be null and the check throws at once if it is; first may be null.
     */
    public AudioStart(AudioConfig config, Sample first) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
        this.first = first;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AudioStart)) return false;
        AudioStart that = (AudioStart) other;

        // Intrinsics.areEqual counts two nulls as equal, so two starts without a first item still
        // match.
        if (!Intrinsics.areEqual(config, that.config)) return false;
        if (!Intrinsics.areEqual(first, that.first)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = config.hashCode() * 31;
        // The hash is config's hash times 31 plus first's hash, or plus 0 for a null first, so
        // equal instances hash alike.
        return (first == null ? 0 : first.hashCode()) + result;
    }

    @Override
    public String toString() {
        return "AudioStart(config=" + config + ", first=" + first + ")";
    }

}
