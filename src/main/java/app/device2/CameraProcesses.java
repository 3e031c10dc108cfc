package app.device2;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public abstract class CameraProcesses {

    public static final Set CAMERA_PACKAGES = e0.f0_2.g(new String[]{"com.byd.avc", "com.byd.auto_camera", "com.byd.bydcamera"});

    /**
     * Scans numeric /proc entries and returns the first pid whose cmdline matches, or null when
     * none matches or /proc cannot be listed.
     */
    public static Integer findProcessId(String str) {
        File file = new File("/proc");
        String[] entries = file.list();
        if (entries == null) {
            return null;
        }
        for (String str2 : entries) {
            Integer pid = x0.s_2.r(str2);
            if (pid != null) {
                File file2 = new File(file, str2);
                String cmdline = null;
                try {
                    // Keeps the catch below legal; the file reader declares no IOException.
                    if (false) {
                        throw (IOException) null;
                    }
                    byte[] bytes = n0.c_2.t(new File(file2, "cmdline"));
                    // The process name ends at the first NUL byte.
                    int end = bytes.length;
                    for (int i2 = 0; i2 < bytes.length; i2++) {
                        if (bytes[i2] == 0) {
                            end = i2;
                            break;
                        }
                    }
                    cmdline = new String(bytes, 0, end, x0.a_2.a);
                } catch (IOException | SecurityException unused) {
                }
                // The full command and its form derived with '/' are both compared against str.
                if (cmdline != null && (cmdline.equals(str) || x0.l_2.i0(cmdline, '/').equals(str))) {
                    return pid;
                }
            }
        }
        return null;
    }
}
