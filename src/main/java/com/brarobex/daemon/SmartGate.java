// The smart surveillance gate: a detection waits in the sentry's confirmation until later frames confirm it. The
// main loop resets the gate when smart surveillance is off or the camera is paused, dropping what waits, and
// closes it on shutdown, which also disarms the sentry.
package com.brarobex.daemon;

import app.events.SentryMonitor;

public final class SmartGate {
    public final void reset(boolean close) {
        SentryMonitor sentry = CameraDaemon.sentry;
        synchronized (sentry) {
            sentry.confirmation.pending = null;
            if (close) {
                sentry.armed = false;
            }
        }
    }
}
