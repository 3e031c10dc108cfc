/*
 * Builds one section of a diagnostics report, chosen by an integer kind, by reading data from a
 * report service and writing fields, rows or check results into a report section. Most kinds copy
 * an already computed list or pair from the service into the section, some queue shell commands
 * through the section, and kind 8 measures camera-related CPU use itself. The section object does
 * the writing and command running, and the service supplies the values and the package uid.
 * Callers build an instance with a kind and both collaborators, then call get once to fill that
 * part of the report.
 */
package app.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import call.ReadableSource;
import app.call.Supplier;
import checks.Checks;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.lang.Pair;
import kotlin.Unit;
import app.device.CameraVersion;
import app.diagnostics.SortComparator;
import net.Lines;
import app.bridge.ServiceCall;
import app.sequences.LineSource;

import text.Numbers;
import text.Numbers2;
import text.Pattern2;
import text.StringUtils;
import text.Strings;
import util.Builders;
import app.vehicle.DeviceProbe;
import app.vehicle.PermissionCheck;

/**
 * A supplier that fills one report section per call; the kind, service and section are fixed at
 * construction, so the same instance repeats the same work on each get.
 */
public final class DiagnosticSection implements Supplier {
    /**
     * Selects the switch branch in get: values 0 to 15 have their own cases, and any other value
     * falls to the default branch.
     */
    public final int kind;
    /**
     * Source of every value the sections read, from lazily obtained lists to the package uid held
     * in serial.
     */
    public final StrikeReportService session;
    /**
     * Receives all rows, fields, problems and command checks written by get, plus appended raw
     * output.
     */
    public final ReportSection sink;

    /**
     * Runs the branch picked by kind and returns Unit.INSTANCE in most cases; kind 1 returns null
     * when the service has no model pair, and kind 7 returns whatever ReportSection.runCommands
     * produces instead.
     */
    @Override
    public final Object get() {
        int sectionIndex = this.kind;
        ReportSection sectionContext = this.sink;
        // Held as the return value so a branch can change it before the single return at the end.
        Unit systemClockOffset = Unit.INSTANCE;
        StrikeReportService service = this.session;
        switch (sectionIndex) {
            case 0:
                ReadableSource phoneSource = service.vehicleState;
                // The ServiceCall is a bound reference to this section's read(String) method, so
                // the vehicle state source can pull values through the section while building its
                // rows.
                sectionContext.addRows("", (List) phoneSource.readWith(new ServiceCall(1, sectionContext, ReportSection.class, "read", "read(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 7)));
                break;
            case 1:
                Pair extraFieldEntry = (Pair) service.modelSource.getValue();
                // A missing pair is not an error: nothing is written and get reports it by
                // returning null.
                if (extraFieldEntry == null) {
                    systemClockOffset = null;
                } else {
                    sectionContext.addField((String) extraFieldEntry.first, (String) extraFieldEntry.second);
                }
                break;
            case 2:
                sectionContext.addRows("Network", (List) service.liveSource.getValue());
                break;
            case 3:
                ReadableSource remoteAccessSource = service.phoneSource;
                sectionContext.addRows("Remote access", (List) remoteAccessSource.readWith(new ServiceCall(1, sectionContext, ReportSection.class, "read", "read(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 6)));
                break;
            case 4:
                Integer num = service.serial;
                // Falls back to uid 2000, the shell uid, when the service has no package uid, so
                // the grep below still has a number to match.
                int appUidForPolicy = num != null ? num.intValue() : 2000;
                Pattern2 pattern = DumpParsers.diskInfoPattern;
                Pair net_private_dns = new Pair("Private DNS mode", DumpParsers.timedCommand(5, "settings get global private_dns_mode", ""));
                Pair net_background_restrict = new Pair("Background data restricted", DumpParsers.timedCommand(5, "cmd netpolicy get restrict-background", ""));
                // The grep keeps lines about background restriction and policy lines for uid 2000
                // or the package uid; the trailing [^0-9] stops uid 2000 from also matching, for
                // example, uid 20001.
                Pair net_netpolicy_strike = new Pair("Network policy for shell and Strike", DumpParsers.timedCommand(5, "dumpsys netpolicy", " | grep -i -E 'restrict background|uid=(2000|" + appUidForPolicy + ")[^0-9]'"));
                Pair net_auto_time = new Pair("Automatic time", DumpParsers.timedCommand(5, "settings get global auto_time", ""));
                // The four checks are handed over together in this order, which is the order their
                // results are listed in.
                sectionContext.runChecks(ListBuilder.listOf(new Pair[]{net_private_dns, net_background_restrict, net_netpolicy_strike, net_auto_time}));
                break;
            case 5:
                for (Pair pair : (List<Pair>) service.timeFormat.getValue()) {
                    sectionContext.addField((String) pair.first, (String) pair.second);
                }
                break;
            case 6:
                ReadableSource storageVerdictSource = service.clockOffset;
                sectionContext.addRows("Storage verdict", (List) storageVerdictSource.readWith(new ServiceCall(1, sectionContext, ReportSection.class, "read", "read(Ljava/lang/String;)Ljava/lang/String;", 0, 0, 5)));
                break;
            case 7:
                List storageCommands = (List) service.sessionId.getValue();
                // Unlike the other cases this returns straight away, so the runCommands result
                // becomes the value of get.
                return ReportSection.runCommands(sectionContext, "Storage system", "storage-system.txt", storageCommands, null, 24);
            case 8:
                // Recorder status is read before and after the CPU sample so the frame count can
                // be compared across the same window; runGuarded may yield null, which later
                // counts as not answering.
                JSONObject statusBefore = (JSONObject) sectionContext.runGuarded("Recorder status", null, new StateSourceTask(service, 0));
                List cameraEntries = CameraConstants.VIDEO_DEVICE_PATHS;
                // Lists the camera processes, then samples the CPU ticks of each of their threads three seconds apart
                CommandOutput outcome = sectionContext.execute("L=$(timeout -s KILL 3 ps -A -o PID,NAME 2>/dev/null | grep -i -E 'camera|bmm|ais_|qcarcam|evs|avm|fast_cam|strike_cam|strike_capture|codec|c2@'); if [ -z \"$L\" ]; then echo 'no camera process'; else P=$(echo \"$L\" | sed -E 's/^ *([0-9]+).*/\\1/'); s() { { read -r u x < /proc/uptime; } 2>/dev/null; echo \"uptime $u\"; for p in $P; do for d in /proc/$p/task/*; do { read -r t < $d/stat; } 2>/dev/null || continue; c=${t#*\\(}; c=${c%\\)*}; t=${t##*\\) }; set -- $t; [ -n \"${13}\" ] || continue; echo \"$p ${d##*/} $((${12}+${13})) $c\"; done; done; }; echo \"$L\" | sed -E 's/^ *([0-9]+) +/name \\1 /'; echo before; s; sleep 3; echo after; s; fi; true");
                // Taken after execute returns, so it follows the three-second sleep inside the
                // script.
                JSONObject statusAfter = (JSONObject) sectionContext.runGuarded("Recorder status", null, new StateSourceTask(service, 1));
                String failure = outcome.label;
                // A non-null label marks a failed command; it is reported as a problem and the
                // output is then dropped.
                if (failure != null) {
                    sectionContext.addProblem("Camera path CPU", failure);
                }
                String output = outcome.output;
                if (outcome.label != null) {
                    output = null;
                }
                List rows;
                if (output == null) {
                    rows = Builders.rowList("Camera path CPU", "could not be measured");
                } else {
                    JSONObject state = statusAfter == null ? statusBefore : statusAfter;
                    // Prefers the later status, falling back to the earlier one; a status whose
                    // "status" field is not "ok" reads as "not answering", and an ok status
                    // without cameraId reads as "no camera open".
                    String recorderNow = state != null && Checks.equal(state.optString("status"), "ok") ? state.has("cameraId") ? "camera " + state.optInt("cameraId") + " open (" + state.optString("cameraLayout") + "), " + state.optLong("frames") + " frames since it opened" : "no camera open" : "not answering";
                    Pair recorderEntry = new Pair("Recorder while measured", recorderNow);
                    LineSource outputLines = Strings.lines(output);
                    boolean noCameraProcess = false;
                    Iterator lineIterator = outputLines.source.iterator();
                    while (lineIterator.hasNext()) {
                        // The script prints this exact line instead of any samples when the
                        // process filter matched nothing, so finding it anywhere ends the search.
                        if (Checks.equal(Strings.trim((String) outputLines.transform.apply(lineIterator.next())).toString(), "no camera process")) {
                            noCameraProcess = true;
                            break;
                        }
                    }
                    if (noCameraProcess) {
                        rows = ListBuilder.listOf(new Pair[]{new Pair("Camera path CPU", "no camera process was running"), recorderEntry});
                    } else {
                        Map names = new HashMap();
                        Map extras = new HashMap();
                        Map mainSnap = new HashMap();
                        Map threadSnap = new HashMap();
                        LineSource sampleLines = Strings.lines(output);
                        Iterator sampleIterator = sampleLines.source.iterator();
                        // carry points at the snapshot being filled: null before the "before"
                        // marker, mainSnap after it and threadSnap after "after", so thread lines
                        // printed before any marker are ignored.
                        Map carry = null;
                        Double endUptime = null;
                        Double startUptime = null;
                        while (sampleIterator.hasNext()) {
                            String line2 = Strings.trim((String) sampleLines.transform.apply(sampleIterator.next())).toString();
                            // The script writes "before", one snapshot, "after", then a second
                            // snapshot; these markers switch which map the following lines go
                            // into.
                            if (Checks.equal(line2, "before")) {
                                carry = mainSnap;
                            } else if (Checks.equal(line2, "after")) {
                                carry = threadSnap;
                            } else if (StringUtils.startsWith(line2, "name ", false)) {
                                // A process line looks like "name 1234 cameraserver"; the pid
                                // becomes the key and the rest, trimmed, the process name.
                                List fields = Strings.split(line2, new char[]{' '}, 3, 2);
                                if (fields.size() == 3) {
                                    names.put(fields.get(1), Strings.trim((String) fields.get(2)).toString());
                                }
                            } else if (StringUtils.startsWith(line2, "uptime ", false)) {
                                // The uptime value goes to the start or end of the window
                                // according to the current marker; an unparsable value becomes
                                // null, which later stops the window from being built.
                                Double uptime = Numbers.toDoubleOrNull(Strings.trim(Strings.removePrefix(line2, "uptime ")).toString());
                                if (carry == mainSnap) {
                                    startUptime = uptime;
                                } else if (carry == threadSnap) {
                                    endUptime = uptime;
                                }
                            } else if (carry != null) {
                                // A thread line is "pid tid ticks threadname"; lines without a
                                // third field or with non-numeric ticks are skipped.
                                List fields2 = Strings.split(line2, new char[]{' '}, 4, 2);
                                String ticksText = (String) Joiner.getOrNull(fields2, 2);
                                if (ticksText != null) {
                                    Long ticks = Numbers2.toLongOrNull(ticksText);
                                    if (ticks != null) {
                                        // Keying by both pid and tid keeps threads of different
                                        // processes apart; the same key in the second snapshot
                                        // lets before and after be matched.
                                        String pid = fields2.get(0) + " " + fields2.get(1);
                                        carry.put(pid, ticks);
                                        String str = (String) Joiner.getOrNull(fields2, 3);
                                        extras.put(pid, str == null ? "" : str);
                                    }
                                }
                            }
                        }
                        WindowStats window = null;
                        if (endUptime != null) {
                            double end = endUptime;
                            double seconds;
                            // No window is built if either uptime is missing, if the elapsed time
                            // is zero or negative, or if the second snapshot holds no threads; all
                            // of these lead to "the sample did not finish".
                            if (startUptime != null && !((seconds = end - startUptime) <= 0.0d) && !threadSnap.isEmpty()) {
                                Map delta = new LinkedHashMap();
                                for (Map.Entry e : (Set<Map.Entry>) threadSnap.entrySet()) {
                                    String pid2 = (String) e.getKey();
                                    long after = ((Number) e.getValue()).longValue();
                                    Long beforeTicks = (Long) mainSnap.get(pid2);
                                    if (beforeTicks != null) {
                                        long before = beforeTicks;
                                        if (after >= before) {
                                            // Ticks are divided by 100 to get CPU seconds, then by
                                            // the elapsed seconds and times 100 to get percent of
                                            // one core: 150 ticks over 3.0 s gives 150/100/3.0*100
                                            // = 50. Threads missing from the first snapshot or
                                            // whose count went down are left out.
                                            delta.put(pid2, (after - before) / 100.0d / seconds * 100.0d);
                                        }
                                    }
                                }
                                // Thread keys are "pid tid"; group them by process
                                Map grouped = new LinkedHashMap();
                                for (Object element : delta.entrySet()) {
                                    String pid3 = (String) ((Map.Entry) element).getKey();
                                    // The text before the first space is the pid, and the whole
                                    // key is used when there is no space.
                                    String keyFirst = Strings.substringBefore(pid3, ' ', pid3);
                                    Object bucket = grouped.get(keyFirst);
                                    if (bucket == null) {
                                        bucket = new ArrayList();
                                        grouped.put(keyFirst, bucket);
                                    }
                                    ((List) bucket).add(element);
                                }
                                ArrayList processRows = new ArrayList(grouped.size());
                                for (Map.Entry entry : (Set<Map.Entry>) grouped.entrySet()) {
                                    List threads = (List) entry.getValue();
                                    // Every bucket holds at least one entry, since a bucket is
                                    // only created when an entry is added, so taking the first
                                    // element is safe here.
                                    String firstKey = (String) ((Map.Entry) Joiner.first(threads)).getKey();
                                    String processPid = Strings.substringBefore(firstKey, ' ', firstKey);
                                    String key = (String) names.get(processPid);
                                    if (key == null) {
                                        key = "pid ".concat(processPid);
                                    }
                                    double sum = 0.0d;
                                    for (Map.Entry thread : (List<Map.Entry>) threads) {
                                        sum = ((Number) thread.getValue()).doubleValue() + sum;
                                    }
                                    processRows.add(new Pair(key, Double.valueOf(sum)));
                                }
                                // Each process row pairs its name, or "pid N" when ps gave none,
                                // with the sum of its threads' percentages, for example 30 + 12.5
                                // giving 42.5.
                                List processCpu = Joiner.sortedWith(processRows, new SortComparator(6));
                                ArrayList threadRows = new ArrayList(delta.size());
                                for (Map.Entry entry : (Set<Map.Entry>) delta.entrySet()) {
                                    String threadKey = (String) entry.getKey();
                                    double d = ((Number) entry.getValue()).doubleValue();
                                    String threadPid = Strings.substringBefore(threadKey, ' ', threadKey);
                                    String key2 = (String) names.get(threadPid);
                                    if (key2 == null) {
                                        key2 = "pid ".concat(threadPid);
                                    }
                                    String threadName = (String) extras.get(threadKey);
                                    if (threadName == null) {
                                        threadName = "";
                                    }
                                    threadRows.add(new Pair(key2 + "/" + threadName, Double.valueOf(d)));
                                }
                                // WindowStats holds the elapsed seconds as score, the sorted
                                // process rows as before and the sorted thread rows as after; the
                                // code below reads them under those names.
                                window = new WindowStats(seconds, processCpu, Joiner.sortedWith(threadRows, new SortComparator(7)));
                            }
                        }
                        // window stays null when there is no end uptime or when the checks above
                        // fail.
                        if (window == null) {
                            rows = ListBuilder.listOf(new Pair[]{new Pair("Camera path CPU", "the sample did not finish"), recorderEntry});
                        } else {
                            double duration = window.score;
                            List processCpu2 = window.before;
                            ArrayList busyProcesses = new ArrayList();
                            for (Object element : processCpu2) {
                                // Only processes at 0.5 or above are listed, but the total below
                                // still adds up every process.
                                if (((Number) ((Pair) element).second).doubleValue() >= 0.5d) {
                                    busyProcesses.add(element);
                                }
                            }
                            ArrayList busyThreads = new ArrayList();
                            for (Object element : (Iterable) window.after) {
                                if (((Number) ((Pair) element).second).doubleValue() >= 0.5d) {
                                    busyThreads.add(element);
                                }
                            }
                            // At most eight of the busy thread rows are shown, taken in the order
                            // given by the sort above.
                            List topThreads = Joiner.take(busyThreads, 8);
                            // Sums every process row, so the "across N process" count matches all
                            // measured processes and not only the busy ones.
                            double totalCpu = 0.0d;
                            for (Object element : processCpu2) {
                                totalCpu += ((Number) ((Pair) element).second).doubleValue();
                            }
                            String totalText = CameraConstants.formatSeconds(totalCpu) + " of one core across " + processCpu2.size() + " process" + (processCpu2.size() == 1 ? "" : "") + ", over " + String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(duration)}, 1)) + "";
                            Pair cpuEntry = new Pair("Camera path CPU", totalText);
                            String framesDuring;
                            List<JSONObject> states = ListBuilder.listOf(new JSONObject[]{statusBefore, statusAfter});
                            boolean allAnswered = true;
                            for (JSONObject status : states) {
                                // Both the earlier and the later status must exist and report
                                // "ok"; if either fails, nothing is said about frames.
                                if (status == null || !Checks.equal(status.optString("status"), "ok")) {
                                    allAnswered = false;
                                    break;
                                }
                            }
                            if (!allAnswered) {
                                framesDuring = "the recorder did not say";
                            } else if (!statusBefore.has("cameraId") || !statusAfter.has("cameraId")) {
                                framesDuring = "no camera open, so this is the camera path at rest";
                            } else {
                                long delta2 = statusAfter.optLong("frames") - statusBefore.optLong("frames");
                                // A different camera id, or a frame count that went down, means
                                // the counter restarted during the window.
                                if (statusAfter.optInt("cameraId") != statusBefore.optInt("cameraId") || delta2 < 0) {
                                    framesDuring = "the camera reopened during it";
                                } else if (delta2 == 0) {
                                    framesDuring = "none, the camera's stream was resting, so this is the camera path at rest";
                                } else {
                                    // The rate is the frame difference over the elapsed seconds:
                                    // 90 frames over 3.0 s gives 30 a second.
                                    framesDuring = delta2 + ", about " + String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(delta2 / duration)}, 1)) + " a second";
                                }
                            }
                            rows = ListBuilder.listOf(new Pair[]{cpuEntry, recorderEntry, new Pair("Camera frames during it", framesDuring), new Pair("Camera path CPU by process", CameraConstants.joinLines(busyProcesses)), new Pair("Busiest camera path threads", CameraConstants.joinLines(topThreads))});
                        }
                    }
                }
                // Every path through kind 8 sets rows before this point, from "could not be
                // measured" to the full five-row result.
                sectionContext.addRows("Camera path CPU", rows);
                // The same rows are also appended as text to the camera file under a heading, one
                // row per line.
                sectionContext.appendOutput("camera-layers.txt", "== Camera path CPU\n" + Joiner.joinToString(rows, "\n", null, null, new ReportMapper(4), 30) + "\n");
                break;
            case 9:
                CameraVersion deviceFamily = (CameraVersion) service.reportLimit.getValue();
                PermissionCheck permissionCheck = PermissionCheck.INSTANCE;
                boolean hasNativeTransport = PermissionCheck.hasNativeTransport();
                Pattern2 pattern2 = DeviceProbe.vinPattern;
                int appUidForPolicy2 = android.os.Process.myUid();
                // Uids below 10000 are below Android's first application uid, so a shell process
                // gets the longer text that adds the car adapter.
                String str2 = !DeviceProbe.isLegacyDilink5(deviceFamily, hasNativeTransport) ? "BYD devices (native transport " + (hasNativeTransport ? "yes" : "") + "), " + (deviceFamily == CameraVersion.DILINK5 ? "because this DiLink 5 build has BYD's native transport" : "because only DiLink 5 without native transport reads the car service") : appUidForPolicy2 < 10000 ? "car service plus BYD's car adapter, because DiLink 5 without native transport reads the car service and shell processes also ask the adapter for battery and range" : "car service, because DiLink 5 without native transport reads the car service; the app process does not ask BYD's car adapter";
                sectionContext.addRows("Vehicle data path", Lines.single(new Pair("Vehicle data path", str2)));
                break;
            case 10:
                sectionContext.addRows("What Strike reads now", (List) service.networkSource.getValue());
                break;
            case 11:
                for (Pair pair2 : (List<Pair>) service.logger.getValue()) {
                    sectionContext.addField((String) pair2.first, (String) pair2.second);
                }
                break;
            case 12:
                for (Pair pair3 : (List<Pair>) service.clusterSource.getValue()) {
                    sectionContext.addField((String) pair3.first, (String) pair3.second);
                }
                break;
            case 13:
                Integer num2 = service.serial;
                // Same fallback as kind 4: with no package uid, uid 2000 is used, giving user 0.
                int appUidForPolicy3 = num2 != null ? num2.intValue() : 2000;
                List packages = DumpParsers.strikePackages;
                // Android uids hold the user id in their upper part, so uid / 100000 gives the
                // user: uid 1010123 gives user 10, and 2000 gives user 0.
                Pair identity_accessibility_enabled = new Pair("Strike in the accessibility list", DumpParsers.timedCommand(5, "settings --user " + (appUidForPolicy3 / 100000) + " get secure enabled_accessibility_services", ""));
                Pair identity_accessibility_runtime = new Pair("BootStart in Android's accessibility state", DumpParsers.timedCommand(5, "dumpsys accessibility", " | grep -E '(Bound|Binding|Crashed|Enabled) services:|^ +Service\\[label='"));
                Pair identity_per_user_install = new Pair("Strike per user", DumpParsers.timedCommand(5, "dumpsys package com.brarobex", " | grep -E '^ +User [0-9]+: .*installed=' | sed -E 's/^ +User ([0-9]+):.* installed=([a-z]+).* stopped=([a-z]+).* enabled=([0-9]+).*/user \\1: installed=\\2 stopped=\\3 enabled=\\4/'"));
                Pair identity_doze_whitelist = new Pair("Strike in the doze whitelist", DumpParsers.timedCommand(5, "dumpsys deviceidle whitelist", " | grep -c com.brarobex"));
                Pair identity_standby_bucket = new Pair("Standby bucket", DumpParsers.timedCommand(5, "am get-standby-bucket --user " + (appUidForPolicy3 / 100000) + " com.brarobex", ""));
                Pair identity_app_ops = new Pair("Background app ops", DumpParsers.timedCommand(5, "cmd appops get --user " + (appUidForPolicy3 / 100000) + " com.brarobex", " | grep -E 'RUN_IN_BACKGROUND|RUN_ANY_IN_BACKGROUND|AUTO_START|BOOT_COMPLETED|Unknown|Error' || echo 'none set'"));
                Pair identity_byd_whitelist = new Pair("Strike in BYD's ACC start list", DumpParsers.timedCommand(3, "getprop persist.sys.acc.whitelist", " | grep -c com.brarobex"));
                Pair identity_acc_manager = new Pair("ACC mode manager", DumpParsers.timedCommand(5, "service check accmodemanager", ""));
                Pair identity_byd_startup_provider = new Pair("BYD app startup provider installed", DumpParsers.timedCommand(5, "pm path com.byd.providers.appstartup", " | grep -c '^package:'"));
                // Unlike the other checks this is a full script and not timedCommand: for both the
                // global and secure tables it reads the start-control list once and prints yes or
                // no for each package in the joined package list.
                Pair identity_byd_start_control = new Pair("BYD start control list", "for n in global secure; do L=$(timeout -s KILL 5 settings get $n ssc_whitelist 2>/dev/null) || { echo \"$n: unreadable\"; continue; }; printf '%s:' $n; s=; for p in " + Joiner.joinToString(DumpParsers.strikePackages, " ", null, null, null, 62) + "; do case \",$L,\" in *,$p,*) a=yes;; *) a=no;; esac; printf '%s %s %s' \"$s\" $p $a; s=,; done; echo; done; true");
                Pair identity_home = new Pair("Home app", DumpParsers.timedCommand(5, "cmd package resolve-activity --brief --user " + (appUidForPolicy3 / 100000) + " -a android.intent.action.MAIN -c android.intent.category.HOME", " | tail -n 1"));
                sectionContext.runChecks(ListBuilder.listOf(new Pair[]{identity_accessibility_enabled, identity_accessibility_runtime, identity_per_user_install, identity_doze_whitelist, identity_standby_bucket, identity_app_ops, identity_byd_whitelist, identity_acc_manager, identity_byd_startup_provider, identity_byd_start_control, identity_home}));
                break;
            case 14:
                sectionContext.addRows("BYD devices", (List) service.cameraSource.getValue());
                break;
            case 15:
                boolean ran = (Boolean) service.sessionClock.getValue();
                List packages2 = DumpParsers.strikePackages;
                int myUid = android.os.Process.myUid();
                // Uid 2000 is the shell; any other uid is shown with its user number, worked out
                // the same way as in kind 13.
                String strA = myUid == 2000 ? "shell dashboard (uid 2000)" : "app process uid " + myUid + " (user " + (myUid / 100000) + ")";
                Pair identity_uid = new Pair("Made by", strA);
                Pair[] pairArr3 = new Pair[2];
                pairArr3[0] = identity_uid;
                pairArr3[1] = new Pair("Shell access", ran ? "authorised" : "not authorised");
                sectionContext.addRows("Made by", ListBuilder.listOf(pairArr3));
                break;
            default:
                sectionContext.addRows("", (List) service.storageSource.getValue());
                break;
        }
        // Still Unit.INSTANCE unless kind 1 found no model pair.
        return systemClockOffset;
    }

    /**
     * Both constructors set the same three fields and differ only in argument order.
     */
    public DiagnosticSection(StrikeReportService strikeReportService, ReportSection reportSection, int i) {
        this.kind = i;
        this.session = strikeReportService;
        this.sink = reportSection;
    }

    /**
     * Same as the other constructor, with the section first and the service second.
     */
    public DiagnosticSection(ReportSection reportSection, StrikeReportService strikeReportService, int i) {
        this.kind = i;
        this.sink = reportSection;
        this.session = strikeReportService;
    }
}
