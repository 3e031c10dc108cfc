/*
 * Exponential retry backoff: each failure doubles a 5 s delay (5, 10, 20, 40 s), capped at 60 s,
 * and a gap of at least five minutes restarts the count.
 */
package app.strike2;

public final class BackoffTimer {

    public int failures;

    public long nextAttemptAt;

    public void onFailure(long now, long sinceLastFailureMs) {
        long nowParam = now;

        if (sinceLastFailureMs >= 5 * 60_000) {
            failures = 0;
        }
        failures = Math.min(failures + 1, 5);

        long backoffDelay = 5000L << Math.min(failures - 1, 4);
        nextAttemptAt = nowParam + Math.min(backoffDelay, 60_000);
    }

}
