// The parked intent kept for the current parked-power settings, in a file so both processes see it: the mode and
// arm it was made for, when it started and until when it holds (elapsed realtime). Each update renews it.
package system;

import android.os.SystemClock;

import app.device2.IntentLookup;
import app.device2.ParkedIntent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class ParkedIntentCache implements IntentLookup {
    public final File file;
    public final long validForMs;

    public ParkedIntentCache(File file, long validForMs) {
        this.file = file;
        this.validForMs = validForMs;
    }

    /**
     * Renews the intent for mode and arm, starting a new one when they changed; null mode drops
     * it. False when the file could not be written.
     */
    public synchronized boolean update(String mode, String arm) {
        if (mode == null) {
            return !this.file.exists() || this.file.delete();
        }
        long now = SystemClock.elapsedRealtime();
        String[] stored = read();
        Long startedAt = null;
        if (stored != null && stored[0].equals(mode) && stored[1].equals(arm)) {
            startedAt = parse(stored[2]);
        }
        if (startedAt == null) {
            startedAt = now;
        }
        String text = mode + "\n" + arm + "\n" + startedAt + "\n" + (now + this.validForMs) + "\n";
        File tmp = new File(this.file.getPath() + ".tmp");
        try {
            File parent = this.file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), this.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    @Override
    public synchronized ParkedIntent find(String mode, String arm, boolean enabled) {
        if (!enabled) {
            return null;
        }
        String[] stored = read();
        if (stored == null || !stored[0].equals(mode) || !stored[1].equals(arm)) {
            return null;
        }
        Long validUntil = parse(stored[3]);
        if (validUntil == null || validUntil <= SystemClock.elapsedRealtime()) {
            return null;
        }
        return new ParkedIntent(validUntil, parse(stored[2]));
    }

    // mode, arm, startedAt and validUntil; null when the file is missing or short.
    private String[] read() {
        try {
            List<String> lines = Files.readAllLines(this.file.toPath(), StandardCharsets.UTF_8);
            return lines.size() < 4 ? null : lines.subList(0, 4).toArray(new String[0]);
        } catch (IOException e) {
            return null;
        }
    }

    private static Long parse(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
