/*
 * Immutable set of recording flags (enabled, audio, motion, loop, cached) plus an AdbState
 * profile, all assigned once in the constructor without checks.
 */
package app.ui;

import app.device2.AdbState;

public final class RecordingOptions {
    public final boolean enabled;
    public final AdbState profile;
    public final boolean audio;
    public final boolean motion;
    public final boolean loop;
    public final boolean cached;

    public RecordingOptions(boolean enabled, AdbState profile, boolean audio, boolean motion, boolean loop, boolean cached) {
        this.enabled = enabled;
        this.profile = profile;
        this.audio = audio;
        this.motion = motion;
        this.loop = loop;
        this.cached = cached;
    }
}
