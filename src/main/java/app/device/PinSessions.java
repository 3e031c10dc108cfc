package app.device;

import java.security.SecureRandom;
import java.util.HashSet;

// Shared state for unlocked PIN sessions; LOCK guards the session set.
public abstract class PinSessions {
    public static final Object LOCK = new Object();
    public static final HashSet<String> sessions = new HashSet<>();
    public static final SecureRandom random = new SecureRandom();

    /**
     * Clears every session under LOCK. It logs only when sessions existed, so repeated locking
     * stays silent.
     */
    public static void lockSessions() {
        synchronized (LOCK) {
            if (!sessions.isEmpty()) {
                AppLog.info("PinSession", "session locked");
            }
            sessions.clear();
        }
    }
}
