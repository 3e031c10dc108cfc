package app.report;

import android.os.Build;

import app.call.Supplier;
import app.strike.ArrayUtils;
import app.strike.Joiner;
import app.strike.ListBuilder;
import d0.b_2;
import d0.g_2;
import net.Lines;
import r0.h_2;
import text.Strings;

import java.util.List;

/** Collects one section of the diagnostic report, chosen by its index. */
public final class ReportSectionTask implements Supplier {
    public final int sectionIndex;
    public final ReportSection writer;

    /**
     * sectionIndex picks the branch in get(): 0 to 7 are fixed sections, and any other value falls
     * through to the refused-camera section.
     */
    public ReportSectionTask(ReportSection reportSection, int i) {
        this.sectionIndex = i;
        this.writer = reportSection;
    }

    @Override // app.call.Supplier
    public final Object get() {
        int i = this.sectionIndex;
        kotlin.Unit unit = g_2.a;
        ReportSection reportSection = this.writer;
        // Stays empty when Build.FINGERPRINT is null, so refusedCamera never receives null.
        String fingerprint = "";
        switch (i) {
            case 0:
                // Lists which packages last wrote the Wi-Fi and airplane settings, capped at 8
                // lines.
                String wifiWriters = DumpParsers.timedCommand(5, "dumpsys settings", " | grep -E 'name:(wifi_on|airplane_mode_on|wifi_sleep_policy|wifi_scan_always_enabled) ' | head -n 8");
                List wifiChecks = Lines.listOf(new b_2("Wi-Fi switch written by", wifiWriters));
                reportSection.runChecks(wifiChecks);
                return unit;
            case 1:
                // In the log check, $P collects one " -e ' PID '" term per matching process, so
                // grep also keeps lines carrying those PIDs; eval re-parses the quotes inside $P.
                // Lines are cut to 300 characters, lines with phone tokens are dropped, and only
                // the last 3000 are kept.
                List phoneLinkCommands = ListBuilder.of(new b_2("Phone link processes", Strings.concat("timeout -s KILL 3 ps -A -o USER,PID,STIME,NAME 2>&1 | grep -i -F ", RedactionRules.joinRedacted(Joiner.plus(RedactionRules.projectionTokens, ListBuilder.of("bluetooth", "hotspot"))), "; true")), new b_2("Bluetooth switch", DumpParsers.timedCommand(5, "dumpsys bluetooth_manager", " | grep -i -F " + RedactionRules.joinRedacted(ListBuilder.of("enable", "disable", "state", "crash")) + " | head -n 80")), new b_2("Android's log", format.Joiner.join(Strings.concatAll("P=$(timeout -s KILL 3 ps -A -o PID,NAME 2>/dev/null | grep -i -F ", RedactionRules.joinRedacted(RedactionRules.projectionTokens), " | while read p n; do printf \" -e ' %s '\" \"$p\"; done); timeout -s KILL 10 logcat -d -t 100000 -v threadtime -b main,system,events 2>&1 | cut -c1-300 | eval \"grep -i -F ", RedactionRules.joinRedacted(RedactionRules.connectionTokens), "$P\" | grep -v -i -F "), RedactionRules.joinRedacted(RedactionRules.phoneTokens), " | tail -n 3000; true")));
                CommandList scrubber = CommandList.scrubber;
                return ReportSection.runCommands(reportSection, "Phone link", "phone-link-system.txt", phoneLinkCommands, null, 8);
            case 2:
                // Video node access is tested as this shell's uid, which "id" prints first;
                // "${a:-none}" reports none when a node is neither readable nor writable.
                List cameraCommands = ListBuilder.of(new b_2("Qualcomm AIS", Strings.concat("for f in ", Joiner.joinToString(CameraConstants.AIS_LIBRARY_PATHS, " ", null, null, null, 62), "; do if [ -f \"$f\" ]; then echo \"$f present, qcarcam lines $(timeout -s KILL 3 grep -c qcarcam_ \"$f\" 2>/dev/null)\"; else echo \"$f absent\"; fi; done; timeout -s KILL 3 ls /dev 2>/dev/null | grep -i -E '^(ais|qcarcam)' | sed 's/^/device /'; timeout -s KILL 3 ps -A -o NAME 2>/dev/null | grep -i -E 'ais_|qcarcam|fast_cam|strike_capture' | sed 's/^/process /'; true")), new b_2("Android EVS", Strings.concat("for s in ", Joiner.joinToString(CameraConstants.EVS_SERVICE_NAMES, " ", null, null, null, 62), "; do timeout -s KILL 3 service check $s 2>&1; done; timeout -s KILL 3 ls /system/bin /vendor/bin 2>/dev/null | grep -i evs | sed 's/^/program /'; true")), new b_2("Video nodes", "timeout -s KILL 3 id 2>&1; timeout -s KILL 3 ls -lZ /dev/video* /dev/media* /dev/v4l-subdev* 2>/dev/null | head -n 120; for d in /dev/video* /dev/media* /dev/v4l-subdev*; do [ -e \"$d\" ] || continue; a=; [ -r \"$d\" ] && a=r; [ -w \"$d\" ] && a=${a}w; echo \"access $d ${a:-none}\"; done; true"));
                return ReportSection.runCommands(reportSection, "Camera layer probes", "camera-layers.txt", cameraCommands, null, 24);
            case 3:
                // grep -c -x counts only the exact package line, so each user shows 1 when
                // installed and 0 when not.
                List userChecks = ListBuilder.of(new b_2("Android users", DumpParsers.timedCommand(5, "pm list users", " | sed -E 's/UserInfo\\{([0-9]+):.*:([0-9a-fx]+)\\}/user \\1 flags \\2/' | grep -E 'user [0-9]+ flags'")), new b_2("Current user", DumpParsers.timedCommand(5, "am get-current-user", "")), new b_2("Headless system user", "timeout -s KILL 3 getprop ro.fw.mu.headless_system_user; true"), new b_2("Strike installed per user", "for u in $(timeout -s KILL 5 pm list users 2>/dev/null | sed -n -E 's/.*UserInfo\\{([0-9]+):.*/\\1/p'); do printf 'user %s: %s\\n' $u \"$(timeout -s KILL 5 pm list packages --user $u com.brarobex 2>/dev/null | grep -c -x 'package:com.brarobex')\"; done; true"), new b_2("Strike app id", DumpParsers.timedCommand(5, "dumpsys package com.brarobex", " | grep -m1 -o -E '(userId|appId)=[0-9]+'")));
                reportSection.runChecks(userChecks);
                return unit;
            case 4:
                List packages = DumpParsers.strikePackages;
                // S wraps both start-list values in commas and A wraps the accessibility list in
                // colons, so the case patterns match whole entries only. A timed-out package list
                // still prints a notice through ||, and f stays empty to print "none" when nothing
                // matches. Proxy values other than empty, null, a leading ':' or loopback are
                // blanked; the port is printed as is.
                reportSection.runChecks(ListBuilder.of(new b_2("Other camera and ADB apps", "S=$(timeout -s KILL 5 settings get global ssc_whitelist 2>/dev/null),$(timeout -s KILL 5 settings get secure ssc_whitelist 2>/dev/null); A=$(timeout -s KILL 5 settings get secure enabled_accessibility_services 2>/dev/null); L=$(timeout -s KILL 5 pm list packages --show-versioncode 2>/dev/null) || echo 'The package list did not answer in 5 s'; f=; for x in $(echo \"$L\" | sed -n -E 's/^package:([^ ]+) versionCode:([0-9]+).*/\\1:\\2/p' | grep -i -E '^[^:]*(overdrive|yoldas|dasharc|sealnav|otto|pawcal|shizuku|ladb|termux|dashcam)'); do f=1; p=${x%%:*}; n=$(timeout -s KILL 5 dumpsys package $p 2>/dev/null | grep -m1 versionName | tr -d ' '); n=${n#versionName=}; timeout -s KILL 3 pidof $p >/dev/null && r=yes || r=no; case \",$S,\" in *,$p,*) s=yes;; *) s=no;; esac; case \":$A:\" in *:$p/*) a=yes;; *) a=no;; esac; echo \"$p versionCode ${x#*:}, versionName ${n:-unknown}, running $r, BYD start list $s, accessibility $a\"; done; [ -n \"$f\" ] || echo none; true"), new b_2("Their shell daemons", "timeout -s KILL 5 ps -A -o NAME 2>/dev/null | grep -x -E 'byd_cam_daemon|cam_daemon|sentry_daemon|acc_sentry_daemon|sentry_proxy|overdrive_byd_mode|telegram_bot_daemon|zrok_health_probe|sing-box|start_tailscale' | sort | uniq -c | grep . || echo none; true"), new b_2("Proxy settings", "for k in http_proxy global_http_proxy_host global_http_proxy_port global_proxy_pac_url; do v=$(timeout -s KILL 5 settings get global $k 2>/dev/null); [ $k = global_http_proxy_port ] || case \"$v\" in ''|null|:*|127.0.0.1|127.0.0.1:*|localhost|localhost:*|http://127.0.0.1[:/]*|http://localhost[:/]*) ;; *) v='set to another host (blanked)';; esac; echo \"$k=$v\"; done; true")));
                return unit;
            case 5:
                List packagesItems = ReportSections.sectionTitles;
                h_2.e(reportSection, "<this>");
                // Each package name prints its versionName with spaces removed, or "not installed"
                // when dumpsys gives none.
                reportSection.runLabeled("Packages", Strings.concat("L=$(timeout -s KILL 5 pm list packages 2>/dev/null) || echo 'The package list did not answer in 5 s'; echo \"$L\" | cut -d: -f2 | grep -i -E 'byd|^com\\.ts\\.|sentry' | sort; for p in ", Joiner.joinToString(DumpParsers.systemPackages, " ", null, null, null, 62), "; do n=$(timeout -s KILL 5 dumpsys package $p 2>/dev/null | grep -m1 versionName | tr -d ' '); echo \"$p ${n:-not installed}\"; done; true"), "—");
                reportSection.runLabeled("App startup provider", DumpParsers.timedCommand(5, "dumpsys package com.byd.providers.appstartup", " | grep -i -E 'authority|Provider|grantUriPermissions' | head -n 20"), "not installed");
                return unit;
            case 6:
                List platformChecks = ListBuilder.of(new b_2("WebView", DumpParsers.timedCommand(5, "dumpsys webviewupdate", " | grep -i -E 'current webview package|valid package'")), new b_2("Memory", "timeout -s KILL 3 grep -E 'MemTotal|MemAvailable' /proc/meminfo; true"), new b_2("CPU", "timeout -s KILL 3 grep -c ^processor /proc/cpuinfo; timeout -s KILL 3 grep -m1 -i hardware /proc/cpuinfo; true"), new b_2("Kernel", "timeout -s KILL 3 uname -r; true"), new b_2("GPU", DumpParsers.timedCommand(10, "dumpsys SurfaceFlinger", " | grep -m1 GLES")), new b_2("Locale", "timeout -s KILL 3 getprop persist.sys.locale; true"), new b_2("Vehicle data services", DumpParsers.timedCommand(5, "service list", " | grep -i -E 'car|vehicle|vhal|autoservice|byd' | cut -d: -f1")), new b_2("BYD framework and apps", "timeout -s KILL 5 ls /system/framework /system/app /system/priv-app /vendor/app 2>/dev/null | grep -i -E 'byd|auto|datacollect|caradapter|com.ts'; true"), new b_2("BYD car data provider", DumpParsers.timedCommand(5, "dumpsys package providers", " | grep -c com.byd.car.server.provider")));
                reportSection.runChecks(platformChecks);
                return unit;
            case 7:
                List adbItems = ReportSections.sectionTitles;
                h_2.e(reportSection, "<this>");
                reportSection.runLabeled("ADB settings", "for k in adb_enabled adb_wifi_enabled development_settings_enabled; do printf '%s=%s ' $k \"$(timeout -s KILL 3 settings get global $k 2>&1)\"; done; echo", "—");
                reportSection.runLabeled("ADB settings written by", "timeout -s KILL 5 dumpsys settings 2>/dev/null | grep -E 'name:(adb_enabled|adb_wifi_enabled|development_settings_enabled) ' | head -n 12", "not listed");
                reportSection.runLabeled("ADB service", "for p in init.svc.adbd service.adb.tcp.port persist.adb.tcp.port service.adb.tls.port sys.usb.config persist.sys.usb.config persist.sys.adb.wiress.enable sys.connect.adb.wiress; do printf '%s=%s\\n' $p \"$(timeout -s KILL 3 getprop $p)\"; done", "—");
                reportSection.runLabeled("Boot reasons", "for p in ro.boot.bootreason sys.boot.reason persist.sys.boot.reason sys.boot.reason.last; do printf '%s=%s\\n' $p \"$(timeout -s KILL 3 getprop $p)\"; done; echo 'persist.sys.boot.reason.history:'; timeout -s KILL 3 getprop persist.sys.boot.reason.history | head -n 10", "—");
                List list = DumpParsers.strikePackages;
                // Log lines with fingerprint, key, serial or '@' are dropped so identifiers stay
                // out of the report.
                reportSection.runChecks(ListBuilder.of(new b_2("ADB security", Strings.concat("for p in ", ArrayUtils.joinToString(new String[]{"ro.adb.secure", "ro.debuggable", "persist.adb.tls_server.enable"}, " ", null, 62), "; do printf '%s=%s\\n' $p \"$(timeout -s KILL 3 getprop $p)\"; done; true")), new b_2("ADB allowed connection time", DumpParsers.timedCommand(5, "settings get global adb_allowed_connection_time", "")), new b_2("BYD development tools", DumpParsers.timedCommand(5, "dumpsys package com.byd.byddevelopmenttools", " | grep -m1 versionName | tr -d ' ' | grep . || echo 'not installed'")), new b_2("SELinux, shell uid", "timeout -s KILL 3 getenforce 2>&1; timeout -s KILL 3 id -u; true"), new b_2("Shell grants", DumpParsers.timedCommand(5, "dumpsys package com.android.shell", " | grep -E '(WRITE_SECURE_SETTINGS|INTERACT_ACROSS_USERS|MANAGE_USERS|MANAGE_USB|READ_LOGS|DUMP|CAMERA).*granted=true' | sed -E 's/^ +//; s/: granted=true.*//' | sort -u")), new b_2("ADB lines in Android's log", DumpParsers.timedCommand(10, "logcat -d -b main -b system -b events", " | grep -E 'AdbService|AdbDebugging|adbd|UsbDeviceManager|adb_enabled' | grep -v -i -E 'fingerprint|key|serial|@' | tail -n 80"))));
                // grep -A1 keeps each crash header with the line after it; grep -v '^--' removes
                // the separators grep puts between context groups.
                reportSection.runLabeled("Crash records", "timeout -s KILL 8 dumpsys dropbox 2>/dev/null | grep -A1 -E '^[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9:]+ (SYSTEM_TOMBSTONE|SYSTEM_RESTART|system_server_[a-z_]+|system_app_(crash|anr|native_crash)|data_app_(crash|anr|native_crash))' | grep -v '^--' | cut -c1-160 | tail -n 60", "none kept");
                reportSection.runLabeled("Power state", "timeout -s KILL 5 dumpsys power 2>/dev/null | grep -E 'mWakefulness=|mWakefulnessChanging=|Display Power: state=|mLastWakeTime=|mLastSleepTime=|mLastSleepReason=|mHoldingDisplaySuspendBlocker=' | head -n 12", "not listed");
                reportSection.runLabeled("Screen and power process ages", "echo \"uptime $(cut -d' ' -f1 /proc/uptime)s\"; timeout -s KILL 5 ps -A -o pid,etime,name 2>/dev/null | grep -E 'surfaceflinger|system_server|composer|appservice|avm|evs|ais_|qcarcam' | head -n 20", "—");
                // Account fields and email-like text are dropped, and accountId and userId digits
                // are masked to x.
                reportSection.runLabeled("Wallpaper lines in Android's log", "timeout -s KILL 10 logcat -d -b main -b system -b events | grep -E 'WallpaperManagerService|WallpaperServiceManager|WallpaperRepository|WapB|setThemeAndWallpaper|skip setWallpaper|setWallpaper childType|register onLogout|reverting to default|setDefaultWallpaper' | grep -v -E 'userInfo|nickName|headUrl|autoPlate|phoneNumber|carSeries|[A-Za-z0-9._%+-]+@' | sed -E 's/accountId=[0-9]*/accountId=x/g; s/userId=[0-9]*/userId=x/g' | tail -n 80", "none kept");
                return unit;
            default:
                String buildFingerprint = Build.FINGERPRINT;
                if (buildFingerprint != null) {
                    fingerprint = buildFingerprint;
                }
                List cameraItems = ReportSections.sectionTitles;
                h_2.e(reportSection, "<this>");
                // The trailing "; true" keeps the exit status zero even when the file is absent,
                // as in the other commands.
                CommandOutput refusedFile = reportSection.execute("timeout -s KILL 3 cat '" + CameraProbes.refusedFilePath + "' 2>/dev/null; true");
                String failure = refusedFile.label;
                // A non-null label marks a failed read. It is recorded both as the field and as a
                // problem, and the output is not parsed.
                if (failure != null) {
                    reportSection.addField("Refused camera", refusedFile.describe("—"));
                    reportSection.addProblem("Refused camera", failure);
                } else {
                    app.lang.Pair refusedCamera = CameraProbes.refusedCamera(refusedFile.output, fingerprint);
                    reportSection.addField((String) refusedCamera.first, (String) refusedCamera.second);
                }
                return unit;
        }
    }
}
