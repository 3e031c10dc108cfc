/*
 * Five run states, plus one shared CameraGuard built with 15.
 */
package app.ui;

import app.core.CameraGuard;

public enum RunState {
    RUNNING,
    STARTING,
    BROKEN,
    OFF,
    UNKNOWN;

    public static final CameraGuard pool = new CameraGuard(15);
}
