/*
 * Holds static shared state: two regex patterns used for request validation, a one-permit
 * semaphore and a single-thread scheduled executor.
 */
package app.bridge;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import app.vehicle.NamedThreadFactory;

public abstract class Validators {
    /**
     * Used with matches(), so the whole string must be exactly 64 lowercase hex digits.
     */
    public static final Pattern hashPattern = Pattern.compile("[a-f0-9]{64}");
    public static final Pattern namePattern = Pattern.compile("^[a-zA-Z0-9_.-]{1,128}$");
    public static final Semaphore lock = new Semaphore(1);
    public static final ScheduledThreadPoolExecutor executor;

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(28));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        executor = scheduledThreadPoolExecutor;
    }
}
