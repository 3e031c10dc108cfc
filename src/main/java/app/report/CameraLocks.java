/*
 * Provides one shared semaphore that starts with a single permit, so one acquirer proceeds at a
 * time until it releases.
 */
package app.report;

import java.util.concurrent.Semaphore;

public abstract class CameraLocks {
    public static final Semaphore openLock = new Semaphore(1);
}
