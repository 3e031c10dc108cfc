package app.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The recorder's frame pacing: early frames within the tolerance pass, earlier ones and repeats don't.
public class FrameRateLimiterTest {
    private static final long INTERVAL = 1000000000L / 30;

    @Test
    public void pacesFramesAtTheConfiguredRate() {
        FrameRateLimiter limiter = new FrameRateLimiter(30);
        assertTrue(limiter.shouldAccept(1000));
        assertFalse("repeated timestamp", limiter.shouldAccept(1000));
        assertFalse("backwards timestamp", limiter.shouldAccept(999));
        assertFalse("far too early", limiter.shouldAccept(1000 + INTERVAL / 2));
        assertTrue("early within the tolerance", limiter.shouldAccept(1000 + INTERVAL - INTERVAL / 8));
        // The schedule advanced by exactly one interval, so the next slot is two intervals after the first frame.
        assertFalse(limiter.shouldAccept(1000 + INTERVAL + INTERVAL / 2));
        assertTrue(limiter.shouldAccept(1000 + 2 * INTERVAL));
    }

    @Test
    public void gapRestartsTheSchedule() {
        FrameRateLimiter limiter = new FrameRateLimiter(30);
        assertTrue(limiter.shouldAccept(0));
        assertTrue(limiter.shouldAccept(10 * INTERVAL + 7));
        assertFalse(limiter.shouldAccept(10 * INTERVAL + 7 + INTERVAL / 2));
        assertTrue(limiter.shouldAccept(11 * INTERVAL + 7));
    }
}
