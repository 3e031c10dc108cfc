// Describes, for the daemon's report, whether the camera's stream rests in P and since when.
package com.brarobex.daemon;

import android.os.SystemClock;

import app.camera.FrameBus;

public final class RestMonitor {
    public final String describe() {
        FrameBus bus = CameraDaemon.frameBus;
        if (CameraDaemon.restDisabled) {
            return "resting is off until Strike restarts";
        }
        if (bus != null && bus == CameraDaemon.restingFrames) {
            return "the stream rests in P";
        }
        if (bus != null && bus == CameraDaemon.unstoppableFrames) {
            return "the stream would not rest";
        }
        long since = CameraDaemon.parkedSince;
        return since == 0 ? "streaming" : "streaming, in P for " + e0.z_2.z(SystemClock.elapsedRealtime() - since);
    }
}
