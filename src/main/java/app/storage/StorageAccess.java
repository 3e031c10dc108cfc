package app.storage;

import android.os.Build;
import android.os.SystemClock;

import app.camera.DeferredCall;
import app.device2.ShellExecutor;
import app.vehicle.CallRunnable;
import app.vehicle.NamedThreadFactory;
import app.vehicle.RemoteHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decides whether clips are saved into the given user's own storage, reached
 * through that user's media service, or stay in system storage.
 */
public final class StorageAccess {
    /** Human-readable state of the storage decision. */
    public static volatile String status = "not checked yet";

    /**
     * failureCount counts failed answers in a row. It is reset on success, and only the first
     * failure is logged.
     */
    public static int failureCount;
    /**
     * elapsedRealtime ms before which no new probe starts. It is set 60 s after a failure.
     */
    public static long retryAfter;
    public static Slot pendingProbe;
    public static final StorageAccess INSTANCE = new StorageAccess();
    /** Runs storage probes one at a time. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(20));

    /**
     * Drops any user storage in use and reports -1 to {@code preference}; true if
     * the callback returns true or user storage had been in use.
     */
    public static boolean resetAccess(final PreferenceAction preference) {
        // Read before clearing, so the result still reflects storage that was in use.
        int hadStorage = StorageRegistry.defaultStorage != null ? 1 : 0;
        StorageRegistry.defaultStorage = null;
        // The callback sits on the left of ||, so it always runs.
        return (Boolean) preference.invoke(-1) || hadStorage != 0;
    }

    /**
     * Switches clip storage to {@code userId}'s own storage when its media service
     * allows it. The probe runs asynchronously; until it answers this returns false.
     */
    public final boolean requestUserStorage(int userId, ShellExecutor shell) {
        PreferenceAction preferences = new PreferenceAction(0, shell);
        int currentApiLevel = Build.VERSION.SDK_INT;
        long now = SystemClock.elapsedRealtime();

        var source = ExternalCardProbe.PROBE;
        var factory = DriverStorageFactory.FACTORY;
        // All probe state is read and changed under this lock.
        synchronized (this) {
            if (userId != 0) {
                // API level 31 is Android 12.
                if (currentApiLevel < 31) {
                    status = "unavailable: reaching user " + userId + "'s storage needs Android 12 or newer";
                    return resetAccess(preferences);
                } else {
                    // Already using this user's storage.
                    var defaultStorage = StorageRegistry.defaultStorage;
                    if (defaultStorage != null && ((MediaStoreClient) defaultStorage.first).userId == userId) {
                        return (Boolean) preferences.invoke(userId);
                    }
                    // A pending probe for another user is dropped.
                    var pending = pendingProbe;
                    // A probe for another user may still run on the executor. Its answer is
                    // discarded because pendingProbe no longer refers to its Slot.
                    if ((pending != null ? Integer.valueOf(pending.index) : null) != null) {
                        var pending2 = pendingProbe;
                        if (pending2 == null || pending2.index != userId) {
                            pendingProbe = null;
                        }
                    }
                    var pending3 = pendingProbe;
                    if (pending3 == null) {
                        // Example: a failure at now = 100,000 blocks new probes until 160,000.
                        if (now < retryAfter) {
                            return false;
                        }
                        Slot starting = new Slot(userId);
                        pendingProbe = starting;
                        executor.execute(new CallRunnable(new DeferredCall(starting, source, userId), 5));
                        pending3 = starting;
                    }
                    // Right after submitting, cached is normally still null and this call returns
                    // false. A later call picks up the answer.
                    var cached = pending3.cached;
                    if (cached == null) {
                        return false;
                    }
                    // Cleared so the next request after an answer starts a fresh probe.
                    pendingProbe = null;
                    CardCheck answered = cached;
                    // Anything but TRUE, null included, counts as a failure.
                    if (!Intrinsics.areEqual(answered.answered, java.lang.Boolean.TRUE)) {
                        String why = answered.detail;
                        status = "unavailable: " + (why == null ? "user " + userId + "'s media service did not answer" : why);
                        // Only the first failure in a row is logged.
                        String writeFailureMessage =
                                "Cannot write " + "user " + userId + "'s storage through its media service (" + (why == null ? "no answer" : why) + "); clips stay in system storage";
                        // Post-increment: this logs only when the count was 0 before the failure.
                        if (failureCount++ == 0) {
                            System.out.println(System.currentTimeMillis() + " warn Storage " + writeFailureMessage);
                            System.out.flush();
                        }
                        retryAfter = now + 60000L;
                        return resetAccess(preferences);
                    }
                    failureCount = 0;
                    StorageRegistry.defaultStorage = (RemoteHandler) factory.invoke(userId);
                    status = "in use: user " + userId + "'s own storage, through its media service";
                    String usingMessage =
                            "Saving clips into user " +
                            "" + userId + "'s own storage, where the car's file manager shows them";
                    System.out.println(System.currentTimeMillis() + " debug Storage " + usingMessage);
                    System.out.flush();
                    // The callback's result is ignored. Success always returns true.
                    preferences.invoke(userId);
                    return true;
                }
            }
            status = "not needed: Strike runs as the system user";
            return resetAccess(preferences);
        }
    }
}
