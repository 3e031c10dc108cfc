/*
 * Maps a kind number, fixed at construction, to one thread name and builds each thread through
 * Strings.namedThread, passing true as the last argument for every kind.
 */
package app.vehicle;

import java.util.concurrent.ThreadFactory;

import util.Strings;

/**
 * Names each worker thread after its job, so it can be told apart in logs and thread dumps.
 */
public final class NamedThreadFactory implements ThreadFactory {
    /**
     * The kind never changes, so every thread from one factory gets the same name, and several
     * threads from a shared factory cannot be told apart by name alone.
     */
    public final int $kind;

    public NamedThreadFactory(int kind) {
        this.$kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kinds 0 to 28 each map to a distinct name. Any code that passes a number depends on this
        // numbering, so renumbering a case renames another job's threads.
        switch ($kind) {
            case 0:
                return Strings.namedThread(runnable, "car-adapter-bridge", true);
            case 1:
                return Strings.namedThread(runnable, "vehicle-report-read", true);
            case 2:
                return Strings.namedThread(runnable, "adb-return", true);
            case 3:
                return Strings.namedThread(runnable, "recorder-control", true);
            case 4:
                return Strings.namedThread(runnable, "shell-connect", true);
            case 5:
                return Strings.namedThread(runnable, "storage-trace", true);
            case 6:
                return Strings.namedThread(runnable, "wifi-trace", true);
            case 7:
                return Strings.namedThread(runnable, "home-connection", true);
            case 8:
                return Strings.namedThread(runnable, "home-cache", true);
            case 9:
                return Strings.namedThread(runnable, "strike-clip-stream", true);
            case 10:
                return Strings.namedThread(runnable, "strike-capability-check", true);
            case 11:
                return Strings.namedThread(runnable, "strike-media-read", true);
            case 12:
                return Strings.namedThread(runnable, "strike-media-expiry", true);
            case 13:
                return Strings.namedThread(runnable, "network-probe", true);
            case 14:
                return Strings.namedThread(runnable, "strike-media-connection", true);
            case 15:
                return Strings.namedThread(runnable, "strike-phone-peers", true);
            case 16:
                return Strings.namedThread(runnable, "strike-phone-read", true);
            case 17:
                return Strings.namedThread(runnable, "strike-phone-timeouts", true);
            case 18:
                return Strings.namedThread(runnable, "strike-services-auth-timeout", true);
            case 19:
                return Strings.namedThread(runnable, "thumbnails", true);
            case 20:
                return Strings.namedThread(runnable, "driver-storage-check", true);
            case 21:
                return Strings.namedThread(runnable, "driver-card-probe", true);
            case 22:
                return Strings.namedThread(runnable, "storage-service", true);
            case 23:
                return Strings.namedThread(runnable, "volumes", true);
            case 24:
                return Strings.namedThread(runnable, "dashboard-client", true);
            case 25:
                return Strings.namedThread(runnable, "dashboard-boot", true);
            case 26:
                return Strings.namedThread(runnable, "strike-clip-expiry", true);
            case 27:
                return Strings.namedThread(runnable, "strike-clip-close", true);
            case 28:
                return Strings.namedThread(runnable, "strike-phone-log-expiry", true);
            // Every kind outside 0 to 28, negative numbers included, lands here, so an unknown
            // kind yields library-scan threads rather than an error.
            default:
                return Strings.namedThread(runnable, "library-scan", true);
        }
    }
}
