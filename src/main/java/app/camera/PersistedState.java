/*
 * Records which camera id worked for a given header string, and later checks whether the stored
 * pair still matches. writeState writes the header and id as two lines to a .tmp file, then moves
 * it over the real file atomically. matchesState accepts that two-line form, or a four-line form
 * whose third line is non-empty and whose fourth is one of ReplyFilter.knownReplies. It then
 * compares the first two lines with header and the id asked about.
 */
package app.camera;

import app.functions.Intrinsics;
import app.io.FileIo;
import app.strike.Joiner;
import app.text.Numbers2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public final class PersistedState {
    public final File file;
    public final String header;

    public PersistedState(File file, String header) {
        this.file = file;
        this.header = header;
    }

    public final boolean writeState(int cameraId) {
        File file = this.file;
        String header = this.header;

        // An empty header writes nothing and reports false, since matchesState could never accept
        // an empty first line.
        if (header.length() == 0) return false;
        try {
            // write to a temp file first so the state file is replaced atomically
            File tmp = new File(file.getPath() + ".tmp");
            FileIo.writeText(tmp, header + "\n" + cameraId + "\n");
            Files.move(tmp.toPath(), file.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            // A failed write or move returns false; the .tmp file may be left behind.
            return false;
        }
    }

    public final boolean matchesState(int cameraId) {
        File f = file;
        SavedCameraState saved = null;

        try {
            // A missing path, or one that is not a plain file, leaves saved null, so the result is
            // false.
            if (!f.isFile()) {
                f = null;
            }
            File file = f;

            if (file != null) {
                ArrayList lines = FileIo.readLines(file);

                // The second line is read by index so a short file gives null here instead of
                // throwing.
                String line = (String) Joiner.getOrNull(lines, 1);
                Integer cameraText = null;

                if (line != null) {
                    cameraText = Numbers2.toIntOrNull(line);
                }
                Integer cameraNum = cameraText;

                int size = lines.size();

                // Example: two lines pass; four lines with "x" and "refused" on lines three and
                // four pass; three lines, or four lines with an empty third line, fail.
                if (size != 2 && (size != 4 || ((CharSequence) lines.get(2)).length() <= 0 || !ReplyFilter.knownReplies.contains(lines.get(3)))) {
                    return false;
                }
                String firmware = (String) lines.get(0);

                if (firmware.length() == 0 || cameraNum == null) {
                    return false;
                }
                saved = new SavedCameraState((String) lines.get(0), cameraNum);
            }
        } catch (IOException e) {
            return false;
        }
        // Both the header text and the camera number must equal the current ones.
        return saved == null ? false : Intrinsics.areEqual(saved.firmware, this.header) && saved.camera == cameraId;
    }
}
