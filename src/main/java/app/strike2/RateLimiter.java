// Limits how many requests a phone may send on its clips channel: a bucket of 32 requests that refills
// at 16 a second.
package app.strike2;

public final class RateLimiter {
    private static final double CAPACITY = 32;
    private static final double PER_NANO = 16 / 1e9;

    private double tokens = CAPACITY;
    private long lastNanos = System.nanoTime();

    public synchronized boolean tryAcquire() {
        long now = System.nanoTime();
        tokens = Math.min(CAPACITY, tokens + (now - lastNanos) * PER_NANO);
        lastNanos = now;
        if (tokens < 1) {
            return false;
        }
        tokens -= 1;
        return true;
    }
}
