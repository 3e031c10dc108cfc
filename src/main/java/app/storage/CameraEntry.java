// One place clips can be recorded to: its label ("internal", "sd", "usb"), its root folder and its
// free and total space in MB.
package app.storage;

import java.io.File;

public final class CameraEntry {
    public final String label;
    public final File root;
    public final int freeMb;
    public final int totalMb;

    public CameraEntry(String label, File root, int freeMb, int totalMb) {
        this.label = label;
        this.root = root;
        this.freeMb = freeMb;
        this.totalMb = totalMb;
    }
}
