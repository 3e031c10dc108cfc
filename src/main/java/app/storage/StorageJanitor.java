// Clears what the daemon leaves in its scratch folder: files there older than an hour are deleted, looked at
// no more than once a minute since the main loop calls this on every pass.
package app.storage;

import android.os.SystemClock;

import app.device2.Paths;

import java.io.File;

public final class StorageJanitor {
    private static long nextSweep;

    private StorageJanitor() {
    }

    public static void sweep() {
        long now = SystemClock.elapsedRealtime();
        if (now < nextSweep) {
            return;
        }
        nextSweep = now + 60000L;
        File[] files = new File(Paths.tempDir).listFiles();
        if (files == null) {
            return;
        }
        long cutoff = System.currentTimeMillis() - 3600000L;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < cutoff) {
                file.delete();
            }
        }
    }
}
