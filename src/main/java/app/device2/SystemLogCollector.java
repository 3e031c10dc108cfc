package app.device2;

import b.a_2;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a diagnostic report of storage volumes, media processes and Android and kernel logs since
 * a given time, as one list of titled sections.
 */
public final class SystemLogCollector extends r0.g_2 implements q0.l_2 {
    public static final SystemLogCollector SYSTEM_STORAGE_LINES = new SystemLogCollector(1, DiagnosticsUtil.class, "systemStorageLines", "systemStorageLines(J)Ljava/util/List;", 1);

    @Override
    public final Object d(Object obj) {
        long sinceMs = ((Number) obj).longValue();
        x0.i_2 versionPattern = DiagnosticsUtil.versionPattern;
        // The pattern matches the logcat threadtime timestamp that -t accepts as a start time.
        // Locale.US keeps the digits ASCII.
        String str = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(sinceMs));
        ArrayList storageLines = e0.m_2.a0(DiagnosticsUtil.section("sm list-volumes all", DiagnosticsUtil.runCommand("sm", "list-volumes", "all")), DiagnosticsUtil.section("sm list-disks", DiagnosticsUtil.runCommand("sm", "list-disks")));
        List listRunCommand = DiagnosticsUtil.runCommand("ps", "-A", "-o", "USER,PID,STIME,NAME");
        ArrayList arrayList = null;
        // A null command result stays null here instead of becoming an empty list.
        if (listRunCommand != null) {
            arrayList = new ArrayList();
            for (Object obj2 : listRunCommand) {
                String str2 = (String) obj2;
                // Keeps only process lines that mention the media provider or media process.
                if (!x0.l_2.D(str2, "providers.media", false) && !x0.l_2.D(str2, "process.media", false)) {
                    continue;
                }
                arrayList.add(obj2);
            }
        }
        ArrayList withProcesses = e0.m_2.a0(storageLines, DiagnosticsUtil.section("media service processes", arrayList));
        String androidTitle = a_2.y("Android log since ", str);
        List listRunCommand2 = DiagnosticsUtil.runCommand("logcat", "-d", "-v", "threadtime", "-b", "main,system", "-t", str);
        List androidLines = null;
        if (listRunCommand2 != null) {
            ArrayList keptLines = new ArrayList();
            for (Object line : listRunCommand2) {
                // Lines matching ignoredLinePattern are dropped before the storage filter runs.
                if (!DiagnosticsUtil.mediaPattern.a((String) line)) {
                    keptLines.add(line);
                }
            }
            androidLines = DiagnosticsUtil.filterLines(keptLines, DiagnosticsUtil.storagePattern, 120);
        }
        ArrayList withAndroidLog = e0.m_2.a0(withProcesses, DiagnosticsUtil.section(androidTitle, androidLines));
        String kernelTitle = a_2.y("kernel log since ", str);
        // The kernel buffer is read in a separate call so it gets its own section and filter.
        ArrayList listRunCommand3 = DiagnosticsUtil.runCommand("logcat", "-d", "-v", "threadtime", "-b", "kernel", "-t", str);
        return e0.m_2.a0(withAndroidLog, DiagnosticsUtil.section(kernelTitle, listRunCommand3 != null ? DiagnosticsUtil.filterLines(listRunCommand3, DiagnosticsUtil.usbPattern, 40) : null));
    }

    public SystemLogCollector(int i2, Class cls, String str, String str2, int i3) {
        super(i2, cls, str, str2, i3);
    }
}
