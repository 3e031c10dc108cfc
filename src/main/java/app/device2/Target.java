/*
 * Immutable value that pairs a directory with a clip trigger and recording options, with equality
 * and hashing over all three fields.
 */
package app.device2;

import java.io.File;

import app.storage.ClipTrigger;
import app.storage.RecordingOptions;
import kotlin.jvm.internal.Intrinsics;

public final class Target {
    public final File dir;
    public final RecordingOptions options;
    public final ClipTrigger mode;

    public Target(File file, ClipTrigger clipTrigger, RecordingOptions recordingOptions) {
        this.dir = file;
        this.mode = clipTrigger;
        this.options = recordingOptions;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Target)) {
            return false;
        }
        Target target = (Target) obj;
        // mode is compared by reference, while dir and options are compared with equals.
        if (Intrinsics.areEqual(this.dir, target.dir) && this.mode == target.mode && Intrinsics.areEqual(this.options, target.options)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Combines the three hashes with multiplier 31, starting from dir; every field must be
        // non-null, or hashing throws NullPointerException.
        return this.options.hashCode() + ((this.mode.hashCode() + (this.dir.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "Target(dir=" + this.dir + ", mode=" + this.mode + ", options=" + this.options + ")";
    }
}
