/*
 * Builds one deferred task whose get() does one of two jobs, picked by kind, from six untyped
 * slots whose meaning depends on that kind. Kind 0 asks a phone session to renegotiate before the
 * peer connection manager's deadline, then always clears the message type from the manager's busy
 * set under its lock. Any other kind reads shell readings, camera readings, a recorder reply and
 * system properties, and turns each camera layer into labelled text. Those texts become rows
 * appended to a report section under "Camera layers". Both paths return Unit.INSTANCE.
 */
package app.strike2;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.base.ReportHelpers;
import app.call.Mapper;
import app.call.Supplier;
import app.functions.HeadersBuilder;
import app.functions.Intrinsics;
import app.lang.InvalidStateException;
import app.lang.Pair;
import kotlin.Unit;
import app.report.CameraConstants;
import app.report.CameraProbes;
import app.report.ReportSection;
import app.report.StrikeReportService;
import app.sequences.LineIterator;
import app.sequences.LineSequence;
import app.sequences.LineSource;
import app.storage.StorageCallbacks;
import app.strike.CollectionAppender;
import kotlin.collections.CollectionsKt;
import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.text.Match;
import app.text.Numbers2;
import text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;
import net.Groupings;
import net.Lines;

public final class CameraReportTask implements Supplier {
    /**
     * Chooses the branch in get(): 0 means renegotiation, and every other value means the camera
     * report.
     */
    public final int kind;

    /**
     * For kind 0 this is the PhoneSession; for any other kind it is the ReportSection that
     * receives the rows.
     */
    public final Object first;

    /**
     * For kind 0 this is the first renegotiate argument; otherwise it is the map of readings keyed
     * by label, such as "Video nodes".
     */
    public final Object second;

    /**
     * For kind 0 this is the second renegotiate string; otherwise it is the CopyOnWriteArrayList
     * of label and text pairs that becomes cameraReadings.
     */
    public final Serializable third;

    /**
     * For kind 0 this is the list passed to renegotiate; otherwise it is the LinkedHashMap of
     * system properties read for the Chip row.
     */
    public final Object fourth;

    /**
     * For kind 0 this is the PeerConnectionManager; otherwise it is the recorder's JSON reply,
     * which may be null.
     */
    public final Object fifth;

    /**
     * For kind 0 this is the message whose type marks the busy entry; otherwise it is the
     * StrikeReportService that supplies the class-load check.
     */
    public final Object sixth;

    /**
     * kind comes last and the third argument must be Serializable, so callers must keep this
     * order; the casts in get() fail with ClassCastException if a slot holds the wrong type for
     * its kind.
     */
    public CameraReportTask(Object obj, Object obj2, Serializable serializable, Object obj3, Object obj4, Object obj5, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = obj2;
        this.third = serializable;
        this.fourth = obj3;
        this.fifth = obj4;
        this.sixth = obj5;
    }

    @Override
    public final Object get() {
        // kind 0 renegotiates a session; any other kind builds the "Camera layers" report
        switch (this.kind) {
            case 0:
                PhoneSession phoneSession = (PhoneSession) this.first;
                String str = (String) this.second;
                String str2 = (String) this.third;
                List list = (List) this.fourth;
                PeerConnectionManager peerConnectionManager = (PeerConnectionManager) this.fifth;
                StringJsonMessage stringJsonMessage = (StringJsonMessage) this.sixth;
                try {
                    // The deadline comes from the same manager whose busy set is cleared below, so
                    // renegotiation is bounded by that manager's time.
                    phoneSession.renegotiate(str, str2, list, peerConnectionManager.deadlineTime);
                } finally {
                    // The finally block runs even if renegotiate throws, so the message type never
                    // stays marked busy; removal happens under the manager's lock, which guards
                    // busyIds.
                    Object obj = peerConnectionManager.lock;
                    synchronized (obj) {
                        peerConnectionManager.busyIds.remove(stringJsonMessage.type);
                    }
                }
                return Unit.INSTANCE;
            default: {
                ReportSection reportSection = (ReportSection) this.first;
                Map readings = (Map) this.second;
                CopyOnWriteArrayList readingPairs = (CopyOnWriteArrayList) this.third;
                LinkedHashMap properties = (LinkedHashMap) this.fourth;
                JSONObject reply = (JSONObject) this.fifth;
                StrikeReportService strikeReportService = (StrikeReportService) this.sixth;
                // Copies the concurrent list of pairs into a list, then into a map, so later
                // lookups such as "Camera services" do not run against a list that may still
                // change.
                Map cameraReadings = MapUtils.toMap(Joiner.toList(readingPairs));
                // Only the file's presence is used, and only in the bmmcamera.jar part of the
                // AVMCamera row.
                boolean exists = new File("/system/framework/bmmcamera.jar").exists();
                q0.l_2 classLoads = strikeReportService.parkedSource;
                List aisLibraryPaths = CameraConstants.AIS_LIBRARY_PATHS;
                // The reply counts only when its "status" is exactly "ok". A null reply or any
                // other status leaves status null, which later picks texts such as "the recorder
                // did not say".
                JSONObject status = reply != null && Intrinsics.areEqual(reply.optString("status"), "ok") ? reply : null;

                // Qualcomm AIS: client libraries, server program, processes and devices
                String aisText = (String) readings.get("Qualcomm AIS");
                Pair ais;
                // With no AIS reading the second value is FALSE, so AIS is left out of "Layers
                // found".
                if (aisText == null) {
                    ais = new Pair("could not be checked", Boolean.FALSE);
                } else {
                    Iterable lines = Strings.lines(aisText);
                    ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines, 10));
                    for (String line : (Iterable<String>) lines) {
                        trimmed.add(Strings.trim(line).toString());
                    }
                    ArrayList matches = new ArrayList();
                    for (Object line : trimmed) {
                        // Only lines matching CAMERA_LINE_PATTERN are kept; group 1 of each match
                        // is read as a path in the checks below.
                        Match match = CameraConstants.CAMERA_LINE_PATTERN.match((String) line);
                        if (match != null) {
                            matches.add(match);
                        }
                    }
                    ArrayList libraries = new ArrayList();
                    for (Object match : matches) {
                        List groups = ((Match) match).groupValues();
                        // Matches whose path ends in ".so" count as client libraries and are later
                        // printed through StorageCallbacks(10).
                        if (StringUtils.endsWith((String) ((Groups) groups).get(1), ".so", false)) {
                            libraries.add(match);
                        }
                    }
                    boolean hasServer = false;
                    // hasServer turns true on the first matched path ending in "/ais_server"; an
                    // empty match list leaves it false.
                    if (!matches.isEmpty()) {
                        for (Object match : matches) {
                            String path = (String) ((Groups) ((Match) match).groupValues()).get(1);
                            if (StringUtils.endsWith(path, "/ais_server", false)) {
                                hasServer = true;
                                break;
                            }
                        }
                    }
                    ArrayList processLines = new ArrayList();
                    for (Object line : trimmed) {
                        if (StringUtils.startsWith((String) line, "process ", false)) {
                            processLines.add(line);
                        }
                    }
                    ArrayList processes = new ArrayList(CollectionsKt.collectionSizeOrDefault(processLines, 10));
                    // A line "process foo" becomes "foo", and Joiner.distinct then drops repeats,
                    // so a process listed twice is shown once.
                    for (Object line : processLines) {
                        processes.add(Strings.removePrefix((String) line, "process "));
                    }
                    List running = Joiner.distinct(processes);
                    ArrayList deviceLines = new ArrayList();
                    for (Object line : trimmed) {
                        if (StringUtils.startsWith((String) line, "device ", false)) {
                            deviceLines.add(line);
                        }
                    }
                    ArrayList devices = new ArrayList(CollectionsKt.collectionSizeOrDefault(deviceLines, 10));
                    for (Object line : deviceLines) {
                        // A line "device video0" becomes "/dev/video0".
                        devices.add("/dev/".concat(Strings.removePrefix((String) line, "device ")));
                    }
                    // AIS counts as absent only when all four lists are empty; any one library,
                    // server, process or device is enough to mark it present below.
                    if (libraries.isEmpty() && !hasServer && running.isEmpty() && devices.isEmpty()) {
                        ais = new Pair("absent: no AIS client library, server or process", Boolean.FALSE);
                    } else {
                        // Three parts are always present. For example, no libraries, a server and
                        // no processes give "no client library; server program installed; running:
                        // none", with a devices part added only when devices exist.
                        ArrayList parts = ListBuilder.mutableListOf(new String[]{libraries.isEmpty() ? "no client library"
                                : "client library ".concat(Joiner.joinToString(libraries, ", ", null, null, new StorageCallbacks(10), 30)),
                                "server program ".concat(hasServer ? "installed" : "not found"),
                                "running: ".concat(Joiner.joinToString(running.isEmpty() ? Lines.listOf("none") : running, ", ", null, null, null, 62))});
                        if (!devices.isEmpty()) {
                            parts.add("devices ".concat(Joiner.joinToString(devices, ", ", null, null, null, 62)));
                        }
                        // TRUE here puts AIS into "Layers found", even if the only evidence is a
                        // device line.
                        ais = new Pair(Joiner.joinToString(parts, "; ", null, null, null, 62), Boolean.TRUE);
                    }
                }

                // which camera classes the recorder could load
                Pattern2 flagPattern = CameraConstants.AVM_FLAG_PATTERN;
                String stack = status != null ? status.optString("stack") : null;
                // A missing "stack" becomes an empty string, so there are no matches and every
                // later classFlags lookup returns null.
                LineSequence flagMatches = Pattern2.findAll(stack == null ? "" : stack, flagPattern);
                LinkedHashMap classFlags = new LinkedHashMap();
                LineIterator flagIterator = new LineIterator(flagMatches);
                while (flagIterator.hasNext()) {
                    Match match = (Match) flagIterator.next();
                    // Group 1 is the class name and group 2 the flag, true only for the exact text
                    // "true". A repeated class name overwrites the earlier flag but keeps its
                    // first position.
                    classFlags.put(((Groups) match.groupValues()).get(1), Intrinsics.areEqual(((Groups) match.groupValues()).get(2), "true"));
                }

                String servicesText = (String) cameraReadings.get("Camera services");
                // This stays null when no "Camera services" text exists, so the row can say "not
                // checked" instead of "not registered".
                Boolean serviceRegistered = servicesText != null ? CameraProbes.serviceStatus(servicesText, "bmmcameraserver") : null;
                String processesText = (String) cameraReadings.get("Camera processes");
                Boolean serverRunning;
                // Each line is passed through the sequence's own transform before trimming;
                // serverRunning is true on the first line ending in "bmmcameraserver", false if
                // none does, and null with no text at all.
                if (processesText != null) {
                    LineSource lineSource = Strings.lineSequence(processesText);
                    Iterator lineIterator = lineSource.source.iterator();
                    boolean found = false;
                    while (lineIterator.hasNext()) {
                        String line = (String) lineSource.transform.apply(lineIterator.next());
                        if (StringUtils.endsWith(Strings.trim(line).toString(), "bmmcameraserver", false)) {
                            found = true;
                            break;
                        }
                    }
                    serverRunning = found;
                } else {
                    serverRunning = null;
                }
                // Applies the service's class-load check to the panorama feature class and unboxes
                // the result, so a null result would throw here.
                boolean panoramaLoads = (Boolean) classLoads.apply("android.hardware.bydauto.BYDAutoFeatureIds$Panorama");

                String camerasText = (String) cameraReadings.get("Android cameras");
                Integer cameraCount;
                Match countMatch;
                String countText;
                // The count is null when the text is missing, the pattern does not match, group 1
                // is null, or the digits do not parse as an int.
                if (camerasText != null && (countMatch = CameraConstants.CAMERA_COUNT_PATTERN.match(camerasText)) != null
                        && (countText = (String) ((Groups) countMatch.groupValues()).get(1)) != null) {
                    cameraCount = Numbers2.toIntOrNull(countText);
                } else {
                    cameraCount = null;
                }

                // Android EVS: services, programs and HALs
                String evsText = (String) readings.get("Android EVS");
                String halsText = (String) cameraReadings.get("Camera HALs");
                Pair evs;
                // The reading is "could not be checked" only when both texts are missing; if only
                // one is missing, it is read as empty.
                if (evsText == null && halsText == null) {
                    evs = new Pair("could not be checked", Boolean.FALSE);
                } else {
                    Iterable lines = Strings.lines(evsText == null ? "" : evsText);
                    ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines, 10));
                    for (String line : (Iterable<String>) lines) {
                        trimmed.add(Strings.trim(line).toString());
                    }
                    ArrayList evsServices = new ArrayList();
                    for (Object line : trimmed) {
                        // Group 1 of each SERVICE_FOUND_PATTERN match is taken as a service name;
                        // lines that do not match add nothing.
                        Match match = CameraConstants.SERVICE_FOUND_PATTERN.match((String) line);
                        String name = match != null ? (String) ((Groups) match.groupValues()).get(1) : null;
                        if (name != null) {
                            evsServices.add(name);
                        }
                    }
                    ArrayList programLines = new ArrayList();
                    for (Object line : trimmed) {
                        if (StringUtils.startsWith((String) line, "program ", false)) {
                            programLines.add(line);
                        }
                    }
                    ArrayList programs = new ArrayList(CollectionsKt.collectionSizeOrDefault(programLines, 10));
                    // Strips "program " the same way processes are stripped above, and the next
                    // line removes duplicates.
                    for (Object line : programLines) {
                        programs.add(Strings.removePrefix((String) line, "program "));
                    }
                    List evsPrograms = Joiner.distinct(programs);
                    Iterable halLines = Strings.lines(halsText == null ? "" : halsText);
                    ArrayList hals = new ArrayList();
                    // Each HAL line is trimmed and split on runs of whitespace, and its first word
                    // containing "evs" is kept. For example, "hal   evs_hal" splits into "hal" and
                    // "evs_hal", so "evs_hal" is kept.
                    for (Object halLine : halLines) {
                        String line = Strings.trim((String) halLine).toString();
                        Pattern pattern = Pattern.compile("\\s+");
                        Strings.requireNonNegativeLimit(0);
                        Matcher matcher = pattern.matcher(line);
                        Iterable words;
                        // A line with no whitespace is kept whole as a single word; an empty line
                        // gives one empty word, which cannot contain "evs".
                        if (!matcher.find()) {
                            words = Lines.listOf(line.toString());
                        } else {
                            ArrayList parts = new ArrayList(10);
                            int start = 0;
                            do {
                                parts.add(line.subSequence(start, matcher.start()).toString());
                                start = matcher.end();
                            } while (matcher.find());
                            parts.add(line.subSequence(start, line.length()).toString());
                            words = parts;
                        }
                        String hal = null;
                        for (Object word : words) {
                            if (Strings.contains((String) word, "evs", true)) {
                                hal = (String) word;
                                break;
                            }
                        }
                        if (hal != null) {
                            hals.add(hal);
                        }
                    }
                    List evsHals = Joiner.distinct(hals);
                    // EVS counts as absent only when services, programs and HALs are all empty.
                    if (evsServices.isEmpty() && evsPrograms.isEmpty() && evsHals.isEmpty()) {
                        evs = new Pair("absent", Boolean.FALSE);
                    } else {
                        String servicesPart = !evsServices.isEmpty()
                                ? "services ".concat(Joiner.joinToString(evsServices, ", ", null, null, null, 62)) : null;
                        String halPart = !evsHals.isEmpty()
                                ? "HAL ".concat(Joiner.joinToString(evsHals, ", ", null, null, null, 62)) : null;
                        String programsPart = !evsPrograms.isEmpty()
                                ? "programs ".concat(Joiner.joinToString(evsPrograms, ", ", null, null, null, 62)) : null;
                        // Parts that are null are dropped before joining, so the summary lists
                        // only the groups found, always in the order services, HAL, programs.
                        String summary = Joiner.joinToString(ListBuilder.listOfNotNull(new String[]{servicesPart, halPart, programsPart}), "; ", null, null, null, 62);
                        // Programs alone give a summary but leave present false, so EVS enters
                        // "Layers found" only through a service or a HAL.
                        Boolean present = !evsServices.isEmpty() || !evsHals.isEmpty();
                        evs = new Pair(summary, present);
                    }
                }

                // kernel video nodes, their access and owners
                String nodesText = (String) readings.get("Video nodes");
                // A node count of zero keeps "kernel video nodes" out of "Layers found" whenever
                // nodes are missing or unreadable.
                Integer zero = 0;
                Pair nodes;
                if (nodesText != null) {
                    Iterable lines = Strings.lines(nodesText);
                    ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(lines, 10));
                    for (String line : (Iterable<String>) lines) {
                        trimmed.add(Strings.trim(line).toString());
                    }
                    ArrayList nodeMatches = new ArrayList();
                    for (Object line : trimmed) {
                        // Group 1 is the node path and group 2 its access text; only lines
                        // matching ACCESS_PATTERN count as nodes.
                        Match match = CameraConstants.ACCESS_PATTERN.match((String) line);
                        if (match != null) {
                            nodeMatches.add(match);
                        }
                    }
                    ArrayList nodeAccess = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodeMatches, 10));
                    for (Object match : nodeMatches) {
                        Object node = ((Groups) ((Match) match).groupValues()).get(1);
                        Object access = ((Groups) ((Match) match).groupValues()).get(2);
                        nodeAccess.add(new Pair(node, access));
                    }
                    // Only the first line starting with "uid=" is read, and any later ones are
                    // ignored.
                    String uidLine = null;
                    for (Object line : trimmed) {
                        if (StringUtils.startsWith((String) line, "uid=", false)) {
                            uidLine = (String) line;
                            break;
                        }
                    }
                    // Without "groups=" the text becomes empty, which yields "no" rather than a
                    // dash; a dash means no uid line was found at all.
                    String groupsText = uidLine != null ? Strings.substringAfter(uidLine, "groups=", "") : null;
                    String inCameraGroup;
                    if (groupsText == null) {
                        inCameraGroup = "\u2014";
                    } else {
                        inCameraGroup = Strings.contains(groupsText, "(camera)", false) ? "yes" : "no";
                    }
                    Pair cameraGroupRow = new Pair("Shell in the camera group", inCameraGroup);
                    // With no matched nodes, only the "none" row and the camera group row are
                    // shown, and the count stays 0.
                    if (nodeAccess.isEmpty()) {
                        List nodeRows = ListBuilder.listOf(new Pair[]{new Pair("Kernel video nodes", "none"), cameraGroupRow});
                        nodes = new Pair(nodeRows, zero);
                    } else {
                        Iterable nodeKinds = CameraConstants.VIDEO_DEVICE_PATHS;
                        ArrayList counts = new ArrayList();
                        // Each entry of VIDEO_DEVICE_PATHS pairs a path prefix with a label. For
                        // example, three node paths starting with that entry's prefix give "3 "
                        // followed by its label; prefixes with no nodes add nothing.
                        for (Object nodeKind : nodeKinds) {
                            String prefix = (String) ((Pair) nodeKind).first;
                            String label = (String) ((Pair) nodeKind).second;
                            int count = 0;
                            if (!nodeAccess.isEmpty()) {
                                for (Object access : nodeAccess) {
                                    if (StringUtils.startsWith((String) ((Pair) access).first, prefix, false) && ++count < 0) {
                                        ListBuilder.throwCountOverflow();
                                        throw null;
                                    }
                                }
                            }
                            String entry = count > 0 ? count + " " + label : null;
                            if (entry != null) {
                                counts.add(entry);
                            }
                        }
                        ArrayList ownerMatches = new ArrayList();
                        for (Object line : trimmed) {
                            // Lines matching EMPTY_PATTERN are grouped into an ordered map, which
                            // is printed one entry per line, or as a dash when it is empty.
                            Match match = CameraConstants.EMPTY_PATTERN.match((String) line);
                            if (match != null) {
                                ownerMatches.add(match);
                            }
                        }
                        LinkedHashMap owners = Groupings.build(new HeadersBuilder(ownerMatches, 1));
                        ArrayList writable = new ArrayList();
                        for (Object access : nodeAccess) {
                            // Only access text exactly equal to "rw" counts as writable, and such
                            // nodes are listed by path.
                            if (Intrinsics.areEqual(((Pair) access).second, "rw")) {
                                writable.add(access);
                            }
                        }
                        ArrayList writableNodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(writable, 10));
                        for (Object access : writable) {
                            writableNodes.add((String) ((Pair) access).first);
                        }
                        Pair nodesRow = new Pair("Kernel video nodes", Joiner.joinToString(counts, ", ", null, null, null, 62));
                        String writableText = writableNodes.isEmpty() ? "none of them" : Joiner.joinToString(writableNodes, ", ", null, null, null, 62);
                        Pair accessRow = new Pair("Shell reads and writes", writableText);
                        String ownersText = owners.isEmpty() ? "\u2014"
                                : Joiner.joinToString(owners.entrySet(), "\n", null, null, new StorageCallbacks(11), 30);
                        List nodeRows = ListBuilder.listOf(new Pair[]{nodesRow, accessRow, new Pair("Video node owners", ownersText), cameraGroupRow});
                        // The node count is the number of matched node lines, not the sum of the
                        // per-prefix counts, since one path can fit several prefixes.
                        Integer nodeCount = nodeAccess.size();
                        nodes = new Pair(nodeRows, nodeCount);
                    }
                } else {
                    List nodeRows = ReportHelpers.singleRowList("Kernel video nodes", "could not be checked");
                    nodes = new Pair(nodeRows, zero);
                }

                // summary of the layers found
                int videoNodeCount = ((Number) nodes.second).intValue();
                String aisLayer = ((Boolean) ais.second).booleanValue() ? "Qualcomm AIS" : null;
                Object avmFlag = classFlags.get("AVMCamera");
                Boolean yes = Boolean.TRUE;
                // AVMCamera is listed when the recorder says the class loads or when
                // bmmcameraserver is registered; one of the two is enough.
                String avmLayer = !Intrinsics.areEqual(avmFlag, yes) && !Intrinsics.areEqual(serviceRegistered, yes) ? null : "BYD AVMCamera";
                String panoramaLayer = panoramaLoads ? "BYD panorama output" : null;
                String camera2Layer;
                // A count of 0 or null leaves Camera2 out; a count of 2 gives "Android Camera2
                // (2)" through wrapNumber.
                if (cameraCount != null && cameraCount.intValue() > 0) {
                    camera2Layer = ReportHelpers.wrapNumber(cameraCount.intValue(), "Android Camera2 (", ")");
                } else {
                    camera2Layer = null;
                }
                String evsLayer = ((Boolean) evs.second).booleanValue() ? "Android EVS" : null;
                // Nulls are dropped before joining, so the layers always appear in this fixed
                // order and an empty result prints "none".
                String layers = Joiner.joinToString(ListBuilder.listOfNotNull(new String[]{aisLayer, avmLayer, panoramaLayer, camera2Layer, evsLayer,
                        videoNodeCount > 0 ? ReportHelpers.wrapNumber(videoNodeCount, "kernel video nodes (", ")") : null}), ", ",
                        null, null, null, 62);
                Pair layersRow = new Pair("Layers found", layers.length() == 0 ? "none" : layers);

                String[] socParts = new String[2];
                socParts[0] = CameraConstants.nonBlankValue(properties, "ro.soc.manufacturer");
                socParts[1] = CameraConstants.nonBlankValue(properties, "ro.soc.model");
                // Manufacturer and model are joined with a space. For example, properties giving
                // "X" and "Y" make "X Y", and the platform "abc" then gives "platform abc, SoC X
                // Y".
                String soc = Joiner.joinToString(ListBuilder.listOfNotNull(socParts), " ", null, null, null, 62);
                if (soc.length() == 0) {
                    soc = null;
                }
                String platform = CameraConstants.nonBlankValue(properties, "ro.board.platform");
                String platformPart = platform != null ? "platform ".concat(platform) : null;
                String socPart = soc != null ? "SoC ".concat(soc) : null;
                String hardware = CameraConstants.nonBlankValue(properties, "ro.hardware");
                String chip = Joiner.joinToString(ListBuilder.listOfNotNull(new String[]{platformPart, socPart, hardware != null ? "hardware ".concat(hardware) : null}),
                        ", ", null, null, null, 62);
                Pair chipRow = new Pair("Chip", chip.length() == 0 ? "\u2014" : chip);

                String backend;
                if (status == null) {
                    backend = "the recorder did not say";
                } else {
                    // org.json's optString returns "" for a missing key, so a reply without
                    // "backend" falls into "no road camera chosen".
                    backend = status.optString("backend");
                    if (backend != null && backend.equals("")) {
                        backend = "no road camera chosen";
                    } else {
                        if (backend != null) {
                            // The five known codes map to readable names, and any other backend
                            // value is shown as sent.
                            switch (backend) {
                                case "legacy":
                                    backend = "BYD AVMCamera, through BYD's camera server";
                                    break;
                                case "normal":
                                    backend = "BYD NormalCamera";
                                    break;
                                case "ais":
                                    backend = "Qualcomm AIS (QCarCam), through Strike's capture program";
                                    break;
                                case "apa":
                                    backend = "BYD AVMCamera with BYD's panorama output";
                                    break;
                                case "test":
                                    backend = "the test camera";
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The layout is appended only when it is non-empty and never after "no
                        // road camera chosen". For example, "test" with layout "grid" gives "the
                        // test camera, grid layout".
                        String layout = status.optString("cameraLayout");
                        if (layout.length() != 0) {
                            backend = ReportHelpers.concat4(backend, ", ", layout, " layout");
                        }
                    }
                }

                // The first three rows always come first, in this order; the rows below are
                // appended after them.
                ArrayList rows = ListBuilder.mutableListOf(new Pair[]{layersRow, chipRow, new Pair("Strike captures through", backend)});
                if (status != null) {
                    // The CPU copy row is added only when the recorder sends a non-empty
                    // "recordingCopy".
                    String recordingCopy = status.optString("recordingCopy");
                    if (recordingCopy != null) {
                        if (recordingCopy.length() <= 0) {
                            recordingCopy = null;
                        }
                        if (recordingCopy != null) {
                            ReportHelpers.addRow("CPU copy for recording", recordingCopy, rows);
                        }
                    }
                }
                rows.add(new Pair("Qualcomm AIS (QCarCam)", ais.first));

                Boolean avmLoads = (Boolean) classFlags.get("AVMCamera");
                // Three states become text: TRUE loads, FALSE does not load, and null depends on
                // whether the recorder answered at all.
                String avmText = "AVMCamera "
                        .concat(Intrinsics.areEqual(avmLoads, yes) ? "loads in the recorder"
                        : Intrinsics.areEqual(avmLoads, Boolean.FALSE) ? "does not load in the recorder"
                        : status != null ? "not reported by the recorder" : "not asked, the recorder did not answer");
                Boolean infoLoads = (Boolean) classFlags.get("BmmCameraInfo");
                String infoText = "BmmCameraInfo "
                        .concat(Intrinsics.areEqual(infoLoads, yes) ? "loads in the recorder"
                        : Intrinsics.areEqual(infoLoads, Boolean.FALSE) ? "does not load in the recorder"
                        : status != null ? "not reported by the recorder" : "not asked, the recorder did not answer");
                String jarText = "bmmcamera.jar ".concat(exists ? "present" : "absent");
                String registeredText;
                // A null serviceRegistered, meaning no services text, gives "not checked"; only a
                // non-null value that equals neither TRUE nor FALSE reaches the throw.
                if (Intrinsics.areEqual(serviceRegistered, yes)) {
                    registeredText = "registered";
                } else if (Intrinsics.areEqual(serviceRegistered, Boolean.FALSE)) {
                    registeredText = "not registered";
                } else {
                    if (serviceRegistered != null) {
                        throw new InvalidStateException();
                    }
                    registeredText = "not checked";
                }
                String runningText;
                // A null serverRunning adds nothing, so the server part ends after the
                // registration word.
                if (Intrinsics.areEqual(serverRunning, yes)) {
                    runningText = ", running";
                } else if (Intrinsics.areEqual(serverRunning, Boolean.FALSE)) {
                    runningText = ", not running";
                } else {
                    if (serverRunning != null) {
                        throw new InvalidStateException();
                    }
                    runningText = "";
                }
                // Joins four parts with "; ". For example: "AVMCamera loads in the recorder;
                // BmmCameraInfo not reported by the recorder; bmmcamera.jar absent;
                // bmmcameraserver registered, running".
                ReportHelpers.addRow("BYD AVMCamera",
                        Joiner.joinToString(ListBuilder.listOf(new String[]{avmText, infoText, jarText, ReportHelpers.concat3("bmmcameraserver ", registeredText, runningText)}), "; ",
                        null, null, null, 62), rows);
                rows.add(new Pair("BYD panorama output (DiLink 4)", panoramaLoads ? "BYD's panorama feature loads" : "absent"));

                String camera2Text;
                // A missing reading, a reading without a parseable count, and a count are told
                // apart. A count of 1 gives "1 camera device", and any other count takes
                // "devices".
                if (cameraReadings.get("Android cameras") == null) {
                    camera2Text = "could not be read";
                } else if (cameraCount == null) {
                    camera2Text = "Android's camera service gave no count";
                } else {
                    String plural = cameraCount.intValue() == 1 ? "" : "s";
                    camera2Text = cameraCount + " camera device" + plural + " listed by Android's camera service";
                }
                ReportHelpers.addRow("Android Camera2", camera2Text, rows);
                rows.add(new Pair("Android EVS", evs.first));
                // The node rows from the block above go last, after the EVS row.
                CollectionAppender.addAll(rows, (Iterable) nodes.first);
                // All rows are added to the section at once under the "Camera layers" title.
                reportSection.addRows("Camera layers", rows);
                break;
            }
        }
        // Both branches end here or return the same Unit value, so callers always get
        // Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
