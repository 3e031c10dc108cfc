// The kernel's id of the current boot, which tells a head-unit restart from an Android-only restart.
package app.device2;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class CameraRecovery {
    private CameraRecovery() {
    }

    // The boot id, or null when it can't be read.
    public static String readBootId() {
        try {
            String id = FilesKt.readText(new File("/proc/sys/kernel/random/boot_id"), Charsets.UTF_8).trim();
            return id.length() == 0 ? null : id;
        } catch (Exception e) {
            // readText declares no IOException to Java, but throws it when the file can't be read.
            return null;
        }
    }
}
