// The parked sentry's state as the daemon's status reports it.
package com.brarobex.daemon;

public enum SentryState {
    OFF,
    WAITING,
    ARMED
}
