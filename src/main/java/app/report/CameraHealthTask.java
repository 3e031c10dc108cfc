/*
 * Builds one report section from a list of named probe outputs, and the kind chosen at
 * construction decides which one: kind 0 writes "Camera health", any other kind writes "Camera
 * map". Health reads the process list, properties, service list, crash traces and camera clients,
 * and sets a stuck flag that adds a warning row. The map reads the camera service output line by
 * line, groups key values under the HAL camera id that precedes them, and adds a row for the
 * camera that automatic selection would use. Either way the rows go to the sink in one addRows
 * call when invoke runs.
 */
package app.report;

import app.camera.CameraConfig;
import app.camera.CameraInfoParser;
import app.camera.LensDefaults;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import app.lang.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import app.call.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.storage.StorageCallbacks;
import app.strike.MapUtils;

/** Writes the "Camera health" section (kind 0) or the "Camera map" section (any other kind). */
public final class CameraHealthTask implements Function0 {
    /**
     * Picks the branch of invoke: 0 for health, anything else for the map.
     */
    public final int kind;
    public final ReportSection sink;
    /**
     * Pairs of a probe name and its output; an output may be null, as the health branch's null
     * check shows.
     */
    public final List items;

    public CameraHealthTask(ReportSection sink, List items, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        ReportSection sink = this.sink;
        Iterable items = this.items;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                // Outputs are looked up by probe name from here on; a probe absent from items
                // reads as null.
                Map outputs = MapUtils.toMap(items);
                String processes = (String) outputs.get("Camera processes");
                String properties = (String) outputs.get("Camera properties");
                // A null process output is read as empty text, so no process names result.
                w0.h_2 processNames = w0.n_2.p(x0.l_2.Q(processes == null ? "" : processes), new StorageCallbacks(17));
                w0.g_2 nameIterator = new w0.g_2(processNames);
                Set running;
                // The running set is built by size: empty, a single element, or an
                // insertion-ordered set for two or more names.
                if (!nameIterator.hasNext()) {
                    running = EmptySet.INSTANCE;
                } else {
                    Object first = nameIterator.next();
                    if (!nameIterator.hasNext()) {
                        running = Collections.singleton(first);
                    } else {
                        LinkedHashSet names = new LinkedHashSet<>();
                        names.add(first);
                        while (nameIterator.hasNext()) {
                            names.add(nameIterator.next());
                        }
                        running = names;
                    }
                }
                // Init service names in the properties output also count as known, next to the
                // running processes.
                w0.l_2 initServices = x0.i_2.c(properties == null ? "" : properties, CameraProbes.initServicePattern);
                LinkedHashSet known = new LinkedHashSet<>(MapsKt.mapCapacity(running.size() * 2));
                known.addAll(running);
                for (Iterator iterator = initServices.iterator(); iterator.hasNext();) {
                    x0.f_2 match = (x0.f_2) iterator.next();
                    // Group 1 of each match is the service name that is added to the known set.
                    known.add((String) ((e0.c0_2) match.a()).get(1));
                }
                List lines = new ArrayList();
                String services = (String) outputs.get("Camera services");
                boolean stuck;
                checks: {
                    // Without a service list the services can't be checked, and the camera system
                    // is never flagged as stuck.
                    if (services == null) {
                        lines.add(new Pair("Camera services", "could not be checked"));
                        stuck = false;
                    } else {
                        // Each pair is a service name and the process that serves it; the process
                        // name is what gets checked against the known set.
                        Iterable expected = CollectionsKt.listOf(new Pair[]{new Pair("bmmcameraserver", "bmmcameraserver"), new Pair("media.camera", "cameraserver")});
                        List statuses = new ArrayList(e0.o_2.C(expected));
                        for (Object element : expected) {
                            Pair pair = (Pair) element;
                            String name = (String) pair.getFirst();
                            String process = (String) pair.getSecond();
                            // Each triple is the service name, its registration status (a Boolean
                            // that may be null) and whether its process is known.
                            statuses.add(new Triple(name, CameraProbes.serviceStatus(services, name), Boolean.valueOf(known.contains(process))));
                        }
                        lines.add(new Pair("Camera services", e0.m_2.T(statuses, ", ", null, null, new StorageCallbacks(14), 30)));
                        // A list that ends early is marked by this text, and then a missing
                        // service may only be missing because it was cut off.
                        boolean truncated = x0.l_2.D(services, "service list: did not finish", false);
                        lines.add(new Pair("Service list", truncated ? "did not finish in 5 s" : "finished"));
                        if (!statuses.isEmpty()) {
                            for (Object element : statuses) {
                                Triple status = (Triple) element;
                                String name = (String) status.getFirst();
                                Boolean registered = (Boolean) status.getSecond();
                                // Only services whose process is known can mark the system stuck:
                                // a known process with a service reported not registered means
                                // stuck.
                                if ((Boolean) status.getThird()) {
                                    if (!Intrinsics.areEqual(registered, Boolean.FALSE)) {
                                        // When the status is not FALSE and the list finished, the
                                        // service is fine; with a truncated list it must appear as
                                        // "name: [" at a line start, or it counts as stuck.
                                        if (!truncated) {
                                            continue;
                                        }
                                        // A truncated list still counts a service it printed before stopping.
                                        String quoted = Pattern.quote(name);
                                        Pattern listed = Pattern.compile(quoted + ": \\[", Pattern.MULTILINE);
                                        if (listed.matcher(services).find()) {
                                            continue;
                                        }
                                    }
                                    stuck = true;
                                    break checks;
                                }
                            }
                        }
                        // Reached when no service tripped the check, including the case of an
                        // empty status list.
                        stuck = false;
                    }
                }
                // Collects every non-null output in items, not only crash logs, and scans all of
                // them for trace matches.
                List crashing = new ArrayList();
                for (Object element : items) {
                    String output = (String) ((Pair) element).getSecond();
                    if (output != null) {
                        crashing.add(output);
                    }
                }
                List frames = new ArrayList();
                Iterator outputIterator = crashing.iterator();
                while (outputIterator.hasNext()) {
                    w0.k_2 traces = x0.i_2.c((String) outputIterator.next(), CameraProbes.anrTracePattern);
                    // Each output's trace matches become pairs and are added to one frames list.
                    e0.t_2.E(frames, w0.n_2.q(new w0.v_2(traces, new StorageCallbacks(15))));
                }
                List kept = new ArrayList();
                for (Object element : frames) {
                    // Only frames whose second element matches the camera service pattern count as
                    // camera server crashes.
                    if (CameraProbes.cameraServicePattern.a((CharSequence) ((Pair) element).getSecond())) {
                        kept.add(element);
                    }
                }
                // The kept pairs become a map, so a repeated key keeps its last value and is
                // counted once.
                Map serverFrames = MapsKt.toMap(kept);
                // The count can't be read only when both the crash buffer and the camera log are
                // missing; otherwise it is "0", or for example "2 (…)" with the map's values
                // listed.
                String serverCrashCount = outputs.get("Crash buffer") == null && outputs.get("Camera log") == null ? "could not be read"
                        : serverFrames.isEmpty() ? "0"
                        : serverFrames.size() + " (" + e0.m_2.T(e0.m_2.L(serverFrames.values()), null, null, null, null, 63) + ")";
                lines.add(new Pair("Camera server crashes this boot", serverCrashCount));
                String clientsOutput = (String) outputs.get("Active camera clients");
                // The clients row appears only when that probe produced output; an empty result
                // prints "none".
                if (clientsOutput != null) {
                    w0.k_2 clientMatches = x0.i_2.c(clientsOutput, CameraProbes.clientPackagePattern);
                    w0.v_2 packages = new w0.v_2(clientMatches, new StorageCallbacks(16));
                    Collection clients = w0.n_2.q(new e0.l_2(3, packages));
                    lines.add(new Pair("Camera clients", e0.m_2.T(clients.isEmpty() ? g1.d_2.k("none") : clients, null, null, null, null, 63)));
                }
                // The stuck warning is added last, after all the other rows.
                if (stuck) {
                    lines.add(new Pair("Camera system", "the car's camera system looks stuck: restart the screen or use Recover lost video feed"));
                }
                sink.addRows("Camera health", lines);
                return unit;
            }
            default: {
                // The map branch uses only the "Android cameras" output; without it a single row
                // says the service could not be read.
                String cameras = (String) MapsKt.toMap(items).get("Android cameras");
                List rows;
                if (cameras != null) {
                    w0.v_2 cameraLines = x0.l_2.Q(cameras);
                    Iterator iterator = cameraLines.a.iterator();
                    boolean timedOut;
                    // Scans the output for any line that reads exactly "did not answer in 8 s" and
                    // stops at the first one.
                    while (true) {
                        if (!iterator.hasNext()) {
                            timedOut = false;
                            break;
                        }
                        if (Intrinsics.areEqual(x0.l_2.n0((String) cameraLines.b.invoke(iterator.next())).toString(), "did not answer in 8 s")) {
                            timedOut = true;
                            break;
                        }
                    }
                    kotlin.Pair[] noEntries = new kotlin.Pair[0];
                    // A TreeMap keyed by HAL camera id, so the camera rows come out in ascending
                    // id order.
                    TreeMap infoByCamera = new TreeMap<>();
                    MapsKt.putAll(infoByCamera, noEntries);
                    List lines = x0.l_2.R(cameras);
                    Iterator lineIterator = lines.iterator();
                    int index = 0;
                    Integer camera = null;
                    while (lineIterator.hasNext()) {
                        // index is incremented before the line is read, so it holds the position
                        // of the line after the current one, where a key's value sits.
                        index++;
                        String line = (String) lineIterator.next();
                        x0.f_2 header = CameraProbes.halInfoPattern.b(line);
                        // A header line sets the current camera, and lines before the first header
                        // are skipped.
                        if (header != null) {
                            camera = Integer.parseInt((String) ((e0.c0_2) header.a()).get(1));
                            continue;
                        }
                        if (camera != null) {
                            Iterator keys = CameraProbes.positionFields.iterator();
                            Object found;
                            // Finds the first position field whose full key name, followed by a
                            // space, occurs in the line; a line without one yields null.
                            do {
                                if (!keys.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = keys.next();
                            } while (!x0.l_2.D(line, "com.byd.camera.staticInfo." + (String) found + " ", false));
                            String key = (String) found;
                            if (key != null) {
                                // The value sits on the line after its key.
                                String valueLine = (String) e0.m_2.Q(lines, index);
                                // A key on the last line has no value line and is read as empty.
                                if (valueLine == null) {
                                    valueLine = "";
                                }
                                Iterable parts = x0.l_2.b0(x0.l_2.n0(x0.l_2.X(x0.l_2.W(x0.l_2.n0(valueLine).toString(),
                                        "["), "]")).toString(), new char[]{' '}, 0, 6);
                                ArrayList numbers = new ArrayList<>();
                                for (Object part : parts) {
                                    // Parts that give no integer are dropped, so an empty value
                                    // line leaves no numbers.
                                    Integer number = x0.s_2.r((String) part);
                                    if (number != null) {
                                        numbers.add(number);
                                    }
                                }
                                Object existing = infoByCamera.get(camera);
                                // A camera's field map is created when its first key appears, so
                                // cameras with no recognised key get no row.
                                if (existing == null) {
                                    existing = new LinkedHashMap<>();
                                    infoByCamera.put(camera, existing);
                                }
                                Map info = (Map) existing;
                                String value;
                                if (key.equals("Resolution")) {
                                    value = e0.m_2.T(numbers, "", null, null, null, 62);
                                } else {
                                    // Other values are character codes; only printable ASCII is kept.
                                    ArrayList chars = new ArrayList<>(e0.o_2.C(numbers));
                                    for (Object number : numbers) {
                                        // Each number is taken as a character code; for example
                                        // 65, 66 becomes "A", "B".
                                        chars.add(Character.valueOf((char) ((Number) number).intValue()));
                                    }
                                    ArrayList printable = new ArrayList<>();
                                    for (Object element : chars) {
                                        char ch = (Character) element;
                                        // Keeps only codes 32 through 126, so control and
                                        // non-ASCII codes vanish from the text.
                                        if (' ' <= ch && ch < '\u007f') {
                                            printable.add(element);
                                        }
                                    }
                                    value = e0.m_2.T(printable, "", null, null, null, 62);
                                }
                                // A key seen twice for the same camera keeps the later value.
                                info.put(key, value);
                            }
                        }
                    }
                    if (infoByCamera.isEmpty()) {
                        // With no camera info, the reason depends on the output: a timeout first,
                        // then an empty output, then an output that names no camera.
                        rows = CollectionsKt.listOf(new Pair("Camera map",
                                timedOut
                                ? "the camera service did not answer in 8 s, so BYD's camera names were not read"
                                : x0.l_2.N(cameras) ? "the camera service printed nothing"
                                : "BYD names no camera in the camera service"));
                    } else {
                        ArrayList cameraRows = new ArrayList<>(infoByCamera.size());
                        for (Object element : infoByCamera.entrySet()) {
                            Map.Entry entry = (Map.Entry) element;
                            Integer id = (Integer) entry.getKey();
                            Map info = (Map) entry.getValue();
                            String frameOrder = (String) info.get("SuperFrameOrder");
                            String resolution = "";
                            // Missing fields print as empty text, so every camera row keeps the
                            // same layout.
                            if (frameOrder == null) {
                                frameOrder = "";
                            } else if (!Intrinsics.areEqual(x0.l_2.p0(frameOrder, ';'), "")) {
                                frameOrder = frameOrder.concat(" (Strike assumes F;R;L;B)");
                            }
                            String title = "HAL camera " + id;
                            String position = (String) info.get("PositionName");
                            if (position == null) {
                                position = "";
                            }
                            String mainPosition = (String) info.get("PositionMainName");
                            if (mainPosition == null) {
                                mainPosition = "";
                            }
                            String size = (String) info.get("Resolution");
                            if (size != null) {
                                resolution = size;
                            }
                            cameraRows.add(new Pair(title, "position " + position + ", main position " + mainPosition
                                    + ", resolution " + resolution + ", frame order " + frameOrder));
                        }
                        // The automatic pick is parsed from the whole output, apart from the
                        // per-camera map above.
                        CameraConfig avm = CameraInfoParser.parseStaticInfo(cameras);
                        // A timeout adds a cut-short note after the camera rows, since some
                        // cameras may be absent.
                        ArrayList withNote = e0.m_2.a0(cameraRows,
                                timedOut
                                ? CollectionsKt.listOf(new Pair("Camera map cut short", "the camera service did not answer in 8 s"))
                                : EmptyList.INSTANCE);
                        String pick;
                        if (avm != null) {
                            int cameraId = avm.cameraId;
                            int width = avm.previewWidth;
                            int height = avm.previewHeight;
                            pick = "camera " + cameraId + " (named avm), " + width + "" + height;
                            if (pick == null) {
                                pick = "camera " + LensDefaults.DILINK_100.cameraId + ", the DiLink 100 default (no camera is named avm)";
                            }
                        } else {
                            pick = "camera " + LensDefaults.DILINK_100.cameraId + ", the DiLink 100 default (no camera is named avm)";
                        }
                        // The automatic pick row always comes last in the list.
                        rows = e0.m_2.b0(withNote, new Pair("Automatic would pick", pick));
                    }
                } else {
                    rows = CollectionsKt.listOf(new Pair("Camera map", "the camera service could not be read"));
                }
                sink.addRows("Camera map", rows);
                return unit;
            }
        }
    }
}
