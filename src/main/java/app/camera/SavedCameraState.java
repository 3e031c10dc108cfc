/*
 * A value pair of the firmware string and camera number read back by PersistedState. Equality uses
 * both fields, and a null firmware is rejected at construction.
 */
package app.camera;

import app.functions.Intrinsics;

public final class SavedCameraState {
    public final String firmware;
    public final int camera;

    public SavedCameraState(String firmware, int camera) {
        Intrinsics.checkNotNullParameter(firmware, "firmware");
        this.firmware = firmware;
        this.camera = camera;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SavedCameraState)) return false;
        SavedCameraState that = (SavedCameraState) other;
        if (!Intrinsics.areEqual(this.firmware, that.firmware)) return false;
        if (this.camera != that.camera) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as firmware hash times 31 plus the camera's hash, so states that are equal hash
        // alike.
        return Integer.hashCode(this.camera) + this.firmware.hashCode() * 31;
    }

    @Override
    public final String toString() { return "Saved(firmware=" + this.firmware + ", camera=" + this.camera + ")"; }
}
