/*
 * Keeps a refusal message for one recording and reason, on disk in flagFile or, when that cannot
 * be written, in memory. refuse logs the message and saves three lines: recording, reason and
 * message. readStored returns the in-memory copy if set, otherwise the message from the file when
 * its first two lines match this object.
 */
package app.camera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class SilentFlag {
    public volatile String cached;

    public boolean flagged;

    public final File flagFile;

    public final Long recording;

    public final String reason;

    public final File silentFile;

    public SilentFlag(File file, Long recording, String reason) {
        this.flagFile = file;
        this.recording = recording;
        this.reason = reason;
        this.silentFile = new File(file.getPath() + ".silent");
    }

    /**
     * The file counts only with exactly three lines, a non-null recording, a non-empty reason, the
     * first line matching recording, the second equal to reason and the third checked for content;
     * anything else, or a read error, gives null. A result read from the file is not cached.
     */
    public final String readStored() {
        String stored = this.cached;
        if (stored == null) {
            try {
                File file = this.flagFile;
                if (!file.isFile()) {
                    file = null;
                }
                List lines = file != null ? n0.c_2.u(file) : null;
                if (lines != null && lines.size() == 3 && this.recording != null && this.reason.length() != 0
                        && r0.h_2.a(x0.s_2.t((String) lines.get(0)), this.recording)
                        && r0.h_2.a(lines.get(1), this.reason)
                        && !x0.l_2.N((CharSequence) lines.get(2))) {
                    return (String) lines.get(2);
                }
            } catch (IOException e) {
                // an unreadable flag counts as none
            }
            return null;
        }
        return stored;
    }

    public final boolean refuse(String reason) {
        r0.h_2.e(reason, "reason");
        String oneLine = x0.t_2.y(reason, '\n', ' ');
        String message = oneLine.concat("; recordings on this app version and firmware draw on the GPU");
        r0.h_2.e(message, "message");
        System.out.println(System.currentTimeMillis() + " warn MosaicCopy " + message);
        System.out.flush();
        // readStored would reject a file without a recording or reason, so such refusals are only
        // cached.
        if (this.recording != null && this.reason.length() > 0) {
            try {
                File file = new File(this.flagFile.getPath() + ".tmp");
                Long recording = this.recording;
                String stamp = this.reason;
                n0.c_2.x(file, recording + "\n" + stamp + "\n" + oneLine + "\n");
                // Writing to .tmp first and moving with ATOMIC_MOVE means readers see either the
                // old file or the complete new one.
                Files.move(file.toPath(), this.flagFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                System.out.println(System.currentTimeMillis() + " warn MosaicCopy " + "the refusal could not be saved: " + e.getMessage());
                System.out.flush();
            }
        }
        // Reached only when the file was not written; true is returned only after a save.
        this.cached = oneLine;
        return false;
    }
}
