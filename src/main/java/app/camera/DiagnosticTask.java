/*
 * Packs four captured values and a kind code into one callable task, so a() can run any of several
 * unrelated jobs: peer-session claim and adopt steps, data-channel sends capped by a 131072-byte
 * buffer limit, local SDP handling, session cleanup, and filling diagnostic report sections with
 * device, firmware and camera-strip details. Each branch casts the four values to its own types,
 * so the kind must match the arguments passed. Cases 2, 3 and 4 share a PeerSession generation
 * counter: case 2 claims the session and bumps it, and cases 3 and 4 act only while the caller's
 * generation still matches.
 */
package app.camera;

import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.bridge.ServiceCall;
import app.bridge.TransferHandler;
import app.device.DeviceProfiles;
import app.device.SettingsStore;
import app.device.SocVersionReader;
import app.device2.Paths;
import app.core.CameraGuard;
import app.report.CameraProbes;
import app.report.CommandOutput;
import app.report.ReportSection;
import app.report.StrikeReportService;
import app.report.TempPaths;
import app.strike2.ChannelReader;
import app.strike2.DataChannelSession;
import app.strike2.PeerConnectionManager;
import app.strike2.PeerSession;
import app.strike2.PhoneSession;
import app.strike2.SdpCallback;
import app.strike2.SessionInfo;
import app.strike2.StringJsonMessage;
import app.text.Strings;
import app.vehicle.RemoteHandler;
import net.NetworkUtils;
import profile.ProfileParser;

/* kind selects which task the four captured values belong to. */
public final class DiagnosticTask implements q0.a_2 {
    /**
     * The four values are typed only as Object; each branch of a() casts them, so a mismatch with
     * kind fails with ClassCastException when the task runs.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public DiagnosticTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Kind 5. The SDP is applied only while the session still matches remoteId. If NetworkUtils
     * finds no value in the SDP, the peer is dropped from its owner instead of being applied.
     */
    private final Object applyLocalDescription() {
        PhoneSession session = (PhoneSession) this.first;
        String remoteId = (String) this.second;
        SessionDescription sessionDescription = (SessionDescription) this.third;
        PeerConnection peerConnection = (PeerConnection) fourth;
        if (PhoneSession.matchesRemote(session, remoteId)) {
            String sdp = sessionDescription.description;
            r0.h_2.d(sdp, "description");
            String ufrag = NetworkUtils.extractBase64Value(sdp);
            if (ufrag == null) {
                session.owner.removePeer(session);
            } else {
                // Records which remote the extracted value came from, keeping at most two entries.
                // For example, with entries A and B, adding C makes the size 3, so the first key
                // in iteration order (A) is removed.
                synchronized (session.candidateLock) {
                    session.ufragMap.put(ufrag, remoteId);
                    while (session.ufragMap.size() > 2) {
                        LinkedHashMap linkedHashMap = session.ufragMap;
                        Set keys = linkedHashMap.keySet();
                        r0.h_2.d(keys, "<get-keys>(...)");
                        Object firstKey = e0.m_2.N(keys);
                        linkedHashMap.remove(firstKey);
                    }
                }
                // Runs after the lock is released; the SdpCallback carries the session, remote id
                // and description so the result can be handled per remote.
                peerConnection.setLocalDescription(new SdpCallback(session, remoteId, sessionDescription, 2), sessionDescription);
            }
        }
        return d0.g_2.a;
    }

    /**
     * Kind 6. Tears down the previous session when there is one, then connects the replacement
     * using the manager's context.
     */
    private final Object cleanupSession() {
        PhoneSession phoneSession = (PhoneSession) this.first;
        PeerConnectionManager peerConnectionManager = (PeerConnectionManager) this.second;
        PhoneSession phoneSession2 = (PhoneSession) this.third;
        StringJsonMessage stringJsonMessage = (StringJsonMessage) fourth;
        try {
            if (phoneSession != null) {
                peerConnectionManager.runSafely(phoneSession);
            }
            phoneSession2.connect(peerConnectionManager.context);
            return d0.g_2.a;
        } finally {
            // The finally block clears the message type from busyIds even if runSafely or connect
            // throws, so the same message type is not left marked busy.
            synchronized (peerConnectionManager.lock) {
                peerConnectionManager.busyIds.remove(stringJsonMessage.type);
            }
        }
    }

    @Override
    public final Object a() {
        boolean busy = false;
        switch (this.kind) {
            case 0:
                // Kind 0. This branch returns FALSE in every case after the surface argument is
                // checked.
                CameraController cameraController = (CameraController) this.first;
                Surface surface = (Surface) this.second;
                CameraConfig cameraConfig = (CameraConfig) this.third;
                FrameBus frameBus = (FrameBus) fourth;
                CameraGuard guardDecision = cameraController.guard;
                int previewWidth = cameraConfig.previewWidth;
                boolean yuvMode = frameBus.yuvMode;
                guardDecision.getClass();
                r0.h_2.e(surface, "target");
                return Boolean.FALSE;
            case 1:
                DataChannelSession dataChannelSession = (DataChannelSession) this.first;
                SessionInfo sessionInfo = (SessionInfo) this.second;
                byte[] bytes = (byte[]) this.third;
                r0.k_2 booleanRef = (r0.k_2) fourth;
                // Kind 1. The channel is used only if the session is open and the pending request
                // stored under this uuid is this same SessionInfo object (identity comparison); a
                // replaced or removed request sends nothing and returns false.
                synchronized (dataChannelSession.requestLock) {
                    DataChannel dataChannelCached = null;
                    if (!dataChannelSession.closed && dataChannelSession.pendingRequests.get(sessionInfo.uuid) == sessionInfo) {
                        dataChannelCached = dataChannelSession.channel;
                    }
                    DataChannel dataChannel = dataChannelCached;
                    if (dataChannel != null && dataChannel.state() == DataChannel.State.OPEN) {
                        long currentBufferedAmount = dataChannel.bufferedAmount();
                        Number number = sessionInfo.deadline;
                        // deadline holds the buffered amount seen on the previous call. If the
                        // buffer has shrunk since then, cursor is stamped with the clock's current
                        // time.
                        if (number != null && currentBufferedAmount < number.longValue()) {
                            sessionInfo.cursor = ((Number) sessionInfo.clock.a()).longValue();
                        }
                        sessionInfo.deadline = Long.valueOf(currentBufferedAmount);
                        // Refuses to queue past 131072 bytes: with 100000 bytes buffered and a
                        // 40000-byte payload, 140000 exceeds the limit, so the flag is set and
                        // TRUE is returned without sending.
                        if (currentBufferedAmount + ((long) bytes.length) > ((long) 131072)) {
                            booleanRef.b = true;
                            return Boolean.TRUE;
                        }
                        TransferHandler logger = dataChannelSession.logger;
                        String id = sessionInfo.label;
                        app.vehicle.DiagnosticTask diagnosticTask = new app.vehicle.DiagnosticTask(dataChannel, bytes, sessionInfo, 6);
                        r0.h_2.e(id, "id");
                        // The send itself goes through the logger's store under the session label;
                        // its boolean result becomes this task's result.
                        return Boolean.valueOf(logger.store.runTransfer(id, diagnosticTask));
                    }
                    return false;
                }
            case 2:
                PeerSession peerSession = (PeerSession) this.first;
                kotlin.jvm.internal.Ref.ObjectRef objectRef = (kotlin.jvm.internal.Ref.ObjectRef) this.second;
                kotlin.jvm.internal.Ref.LongRef longRef = (kotlin.jvm.internal.Ref.LongRef) this.third;
                UUID uuid = (UUID) fourth;
                // Kind 2. Tries to claim the session for a new call. The outcome is reported
                // through objectRef ("busy", "unavailable" or null for success), while the return
                // value is always TRUE.
                synchronized (peerSession.stateLock) {
                    DataChannel cachedChannel = peerSession.dataChannel;
                    if (!peerSession.closing && cachedChannel != null && cachedChannel.state() == DataChannel.State.OPEN) {
                        // The session counts as busy if a claim is already outstanding (ended),
                        // its state is not 0, or it already holds a closeable.
                        if (peerSession.ended || peerSession.state != 0 || peerSession.closeable != null) {
                            busy = true;
                        }
                        if (busy) {
                            objectRef.element = "busy";
                        } else {
                            peerSession.ended = true;
                            // Bumping generation invalidates work tied to an older claim; the new
                            // value is handed back through longRef so case 3 and case 4 can check
                            // it.
                            peerSession.generation++;
                            longRef.element = peerSession.generation;
                            peerSession.callId = uuid;
                            objectRef.element = null;
                        }
                    } else {
                        objectRef.element = "unavailable";
                    }
                    return Boolean.TRUE;
                }
            case 3:
                PeerSession peerSession2 = (PeerSession) this.first;
                kotlin.jvm.internal.Ref.LongRef longRef2 = (kotlin.jvm.internal.Ref.LongRef) this.second;
                AutoCloseable autoCloseable = (AutoCloseable) this.third;
                kotlin.jvm.internal.Ref.BooleanRef booleanRef2 = (kotlin.jvm.internal.Ref.BooleanRef) fourth;
                // Kind 3. Adopts the closeable only if the session is not closing and the claim
                // from case 2 is still current: same generation and still pending. A newer claim
                // or a close leaves booleanRef2 unchanged, so the caller can tell the closeable
                // was not adopted.
                synchronized (peerSession2.stateLock) {
                    if (!peerSession2.closing && peerSession2.generation == longRef2.element && peerSession2.ended) {
                        peerSession2.closeable = autoCloseable;
                        peerSession2.ended = false;
                        booleanRef2.element = true;
                    }
                }
                return Boolean.TRUE;
            case 4:
                PeerSession peerSession3 = (PeerSession) this.first;
                ChannelReader channelReader = (ChannelReader) this.second;
                app.functions.BooleanRef booleanRef3 = (app.functions.BooleanRef) this.third;
                byte[] bytes2 = (byte[]) fourth;
                // Kind 4. Sends only while the reader's sequence equals the session generation, so
                // data from a superseded claim is dropped and false is returned.
                synchronized (peerSession3.stateLock) {
                    DataChannel cachedChannel2 = (peerSession3.closing || peerSession3.generation != channelReader.sequence) ? null : peerSession3.dataChannel;
                    DataChannel dataChannel2 = cachedChannel2;
                    if (dataChannel2 != null && dataChannel2.state() == DataChannel.State.OPEN) {
                        // At or above 131072 buffered bytes nothing is sent; the flag is raised
                        // and TRUE returned. Below that, bytes go out as a binary message and the
                        // result of send is returned.
                        if (dataChannel2.bufferedAmount() >= ((long) 131072)) {
                            booleanRef3.element = true;
                            return Boolean.TRUE;
                        }
                        return Boolean.valueOf(dataChannel2.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes2), true)));
                    }
                    return false;
                }
            case 5:
                return applyLocalDescription();
            case 6:
                return cleanupSession();
            case 7:
                ReportSection section = (ReportSection) this.first;
                StrikeReportService strikeReportService = (StrikeReportService) this.second;
                JSONObject firstJson = (JSONObject) this.third;
                JSONObject secondJson = (JSONObject) fourth;
                // Kind 7. The "Parked power" rows come entirely from systemProps, given the two
                // JSON objects.
                section.addRows("Parked power", (List) strikeReportService.systemProps.c(firstJson, secondJson));
                return d0.g_2.a;
            case 8:
                ReportSection infoSection = (ReportSection) this.first;
                StrikeReportService strikeReportService2 = (StrikeReportService) this.second;
                d0.b_2 pair = (d0.b_2) this.third;
                LinkedHashMap linkedHashMap = (LinkedHashMap) fourth;
                // Kind 8. Fills the platform section, using linkedHashMap as the source of system
                // properties.
                String platform = (String) strikeReportService2.zoneSource.a();
                List directories = TempPaths.tmpDirectories;
                r0.h_2.e(infoSection, "<this>");
                r0.h_2.e(platform, "platformName");
                infoSection.addField("Platform", platform);
                // The ServiceCall wraps the property map's get method, so the version reader looks
                // values up in linkedHashMap.
                RemoteHandler socVersion = SocVersionReader.findSocVersion(new ServiceCall(1, linkedHashMap, Map.class, "get", "get(Ljava/lang/Object;)Ljava/lang/Object;", 0, 0, 9));
                String firmwareDate = "";
                // The version reads "first (second)" from the reader's result; if there is no
                // result, a dash is shown.
                String systemVersion = socVersion != null ? Strings.concat((String) socVersion.first, " (", (String) socVersion.second, ")") : null;
                if (systemVersion == null) {
                    systemVersion = "—";
                }
                infoSection.addField("System version", systemVersion);
                LocalDate localDate = socVersion != null ? (LocalDate) socVersion.fourth : null;
                if (localDate != null) {
                    // The firmware date appears only when the reader supplies a date, followed by
                    // its integer date code; otherwise the field shows a dash.
                    firmwareDate = localDate + " (date code " + ((Integer) socVersion.third) + ")";
                }
                infoSection.addField("Firmware date", firmwareDate.length() == 0 ? "—" : firmwareDate);
                for (String propertyKey : (List<String>) SocVersionReader.VERSION_PROPERTY_KEYS) {
                    String propertyValue = (String) linkedHashMap.get(propertyKey);
                    if (propertyValue == null) {
                        propertyValue = "—";
                    }
                    infoSection.addField(propertyKey, propertyValue);
                }
                if (pair != null) {
                    // When the text in pair.b is non-empty, the row gives a count derived from it
                    // plus the source in pair.c. Otherwise a pair.c of "not declared" becomes a
                    // fixed sentence, and any other pair.c is shown as is.
                    infoSection.addField("Signal IDs", ((CharSequence) pair.b).length() > 0 ? x0.l_2.R((CharSequence) pair.b).size() + " listed in signals.txt (from " + pair.c + ")" : r0.h_2.a(pair.c, "not declared") ? "None declared by this firmware" : (String) pair.c);
                }
                infoSection.addField("AIS capture available", String.valueOf(DeviceProfiles.isDiLink5Supported()));
                for (String path : (List<String>) app.report.CameraConstants.AIS_LIBRARY_PATHS) {
                    // Each listed library path is marked present only if it is a regular file; the
                    // jar below is checked with exists instead.
                    infoSection.addField(path, new File(path).isFile() ? "present" : "absent");
                }
                infoSection.addField("/system/framework/bmmcamera.jar", new File("/system/framework/bmmcamera.jar").exists() ? "present" : "absent");
                Iterable tmpDirs = TempPaths.tmpDirectories;
                Collection outputs = new ArrayList(e0.o_2.C(tmpDirs));
                for (Object item : tmpDirs) {
                    String directory = (String) item;
                    // Each temp directory is listed with a 3-second KILL timeout, and "; true"
                    // makes the shell command end successfully even when ls fails.
                    outputs.add(infoSection.execute("timeout -s KILL 3 ls -Zd " + directory + " 2>&1; true"));
                }
                Iterable outputList = (Iterable) outputs;
                Collection descriptions = new ArrayList<>(e0.o_2.C(outputList));
                for (Object output : outputList) {
                    descriptions.add(((CommandOutput) output).describe("—"));
                }
                // Every command's description, with a dash as its fallback, goes into one
                // newline-joined "Labels" field.
                infoSection.addField("Labels", e0.m_2.T(e0.m_2.L((List) descriptions), "\n", null, null, null, 62));
                Collection labels = new ArrayList();
                for (Object output : outputList) {
                    String label = ((CommandOutput) output).label;
                    // Outputs that carry a label also raise a problem under "Labels", one per
                    // entry of the list built below.
                    if (label != null) {
                        labels.add(label);
                    }
                }
                Iterable distinctLabels = e0.m_2.L((List) labels);
                for (Object label : distinctLabels) {
                    infoSection.addProblem("Labels", (String) label);
                }
                infoSection.runLabeled("Shell writes /data/local/tmp", "if [ -w /data/local/tmp ]; then echo yes; else echo no; fi", "—");
                return d0.g_2.a;
            default:
                // Default branch (kind 9 and above). Reports which AIS inputs and strip order
                // would be used, from the two input-name strings and the property map.
                String ais0Inputs = (String) this.first;
                String ais1Inputs = (String) this.second;
                ReportSection stripSection = (ReportSection) this.third;
                LinkedHashMap linkedHashMap2 = (LinkedHashMap) fourth;
                boolean sharkInput = false;
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                String profileName = SettingsStore.getString("camera.profile", "auto");
                Set named = CameraProbes.namedCameraSources;
                CameraProfile.companion.getClass();
                // The profile matches if its wire name parses to SHARK6 or the raw setting equals
                // that profile's id; an unset setting reads as "auto".
                boolean sharkProfile = ProfileParser.fromWireName(profileName) == CameraProfile.SHARK6 || profileName.equals(CameraProfile.SHARK6.id);
                String effectiveAis = e0.k_2.D((sharkProfile ? LensDefaults.SHARK6 : LensDefaults.DEFAULT).aisCameraIds, ",");
                Collection inputNames = e0.n_2.x(new String[]{ais0Inputs, ais1Inputs});
                if (!inputNames.isEmpty()) {
                    Iterator iterator = inputNames.iterator();
                    while (iterator.hasNext()) {
                        // Stops at the first input name that matches the pattern; the result only
                        // changes the yes or no in the row below.
                        if (CameraProbes.sharkPattern.a((String) iterator.next())) {
                            sharkInput = true;
                            break;
                        }
                    }
                }
                stripSection.addField("AIS inputs Strike will use", effectiveAis + (sharkProfile ? " (Shark 6 profile)" : "") + "; the model or product names Shark or DMO: " + (sharkInput ? "yes" : "no"));
                String stripAutostudy = (String) linkedHashMap2.get("persist.vendor.camera.autostudy.avm");
                String stripCamInfo = (String) linkedHashMap2.get("vehicle.config.camInfo.avm");
                String stripAutostudy2 = (String) linkedHashMap2.get("ro.boot.board.type");
                Iterable propertyKeys = e0.n_2.w(new String[]{"ro.boot.board.type", "vehicle.config.cam_sort", "vehicle.config.pano_cam", "vehicle.config.pano_l_cam"});
                ArrayList propertyRows = new ArrayList(e0.o_2.C(propertyKeys));
                for (Object item : propertyKeys) {
                    String key = (String) item;
                    String rowValue = (String) linkedHashMap2.get(key);
                    // A value for which x0.l_2.N is true is treated as missing and shown as a
                    // dash, like an absent key.
                    if (rowValue != null && x0.l_2.N(rowValue)) {
                        rowValue = null;
                    }
                    Strings.addPair(key, rowValue == null ? "—" : rowValue, propertyRows);
                }
                d0.b_2 pair2 = new d0.b_2("persist.vendor.camera.autostudy.avm", (stripAutostudy == null || x0.l_2.N(stripAutostudy)) ? "empty" : "set");
                d0.b_2 pair3 = new d0.b_2("vehicle.config.camInfo.avm", (stripCamInfo == null || x0.l_2.N(stripCamInfo)) ? "empty" : "set");
                String matches = "yes";
                // Both values missing gives "both empty", values that differ give "no", and equal
                // values give "yes". A single missing value differs from a present one, so it
                // gives "no".
                if ((stripAutostudy == null || x0.l_2.N(stripAutostudy)) && (stripCamInfo == null || x0.l_2.N(stripCamInfo))) {
                    matches = "both empty";
                } else if (!r0.h_2.a(stripAutostudy, stripCamInfo)) {
                    matches = "no";
                }
                Collection collection = propertyRows;
                d0.b_2[] pairs = new d0.b_2[4];
                pairs[0] = pair2;
                pairs[1] = pair3;
                pairs[2] = new d0.b_2("Autostudy matches camInfo", matches);
                // If the autostudy value is missing or differs from camInfo, the board type
                // decides: "7325L" gives 4123, anything else 3124. When both are equal and set,
                // the result is 4123. For example, an empty autostudy on another board yields
                // 3124.
                pairs[3] = new d0.b_2("Strip order Strike would use", String.valueOf((stripAutostudy == null || x0.l_2.N(stripAutostudy)) || !r0.h_2.a(stripAutostudy, stripCamInfo) ? r0.h_2.a(stripAutostudy2, "7325L") ? 4123 : 3124 : 4123));
                // The four property rows come first, followed by the four derived rows.
                stripSection.addRows("Strip order", e0.m_2.a0(collection, e0.n_2.w(pairs)));
                return d0.g_2.a;
        }
    }

    /**
     * Builds a kind-0 task; the int argument is ignored.
     */
    public DiagnosticTask(CameraController cameraController, Surface surface, int unused, CameraConfig cameraConfig, FrameBus frameBus) {
        this.kind = 0;
        this.first = cameraController;
        this.second = surface;
        this.third = cameraConfig;
        this.fourth = frameBus;
    }
}
