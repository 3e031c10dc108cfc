/*
 * Packs three unrelated callbacks into one function object, selected by kind and fed four captured
 * values plus the call argument. Kind 0 copies a camera image's planes into an encoder image. Kind
 * 1 builds the JSON HTTP response for one recorded surveillance clip. Any other kind fills the
 * camera part of a diagnostic report. Any throwable, checked or not, is rethrown unchanged.
 */
package app.camera;

import android.media.Image;

import app.bridge.FileStamp;
import app.bridge.HttpResponse;
import app.bridge.ResponseFactory;
import app.events.EventStore;
import app.events.RecordedEvent;
import app.report.DiagnosticSection;
import app.report.Durations;
import app.report.EventRecord;
import app.report.FileRecord;
import app.report.ProbeResult;
import app.report.ReportSection;
import app.report.ReportSectionTask;
import app.report.StrikeReportService;
import app.storage.FolderListing;
import app.strike2.CameraReportTask;
import app.ui.ClipStreamer;
import app.vehicle.AccessHolder;
import app.vehicle.LruStore;
import com.brarobex.camera.MosaicCopy;
import net.Lines;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraRequestHandler implements q0.l_2 {
    /**
     * Chooses the branch in d; the captured fields must hold the types that branch casts them to,
     * or a ClassCastException results.
     */
    public final int kind;
    public final Object capturedA;
    public final Object capturedB;
    public final Object capturedC;
    public final Object capturedD;

    public CameraRequestHandler(Object capturedA, Object capturedB, Object capturedC, Object capturedD, int kind) {
        this.kind = kind;
        this.capturedA = capturedA;
        this.capturedB = capturedB;
        this.capturedC = capturedC;
        this.capturedD = capturedD;
    }

    @Override
    public final Object d(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    r0.m_2 longRef = (r0.m_2) this.capturedA;
                    MosaicCopy mosaicCopy = (MosaicCopy) this.capturedB;
                    Image image = (Image) this.capturedC;
                    Image.Plane[] planeArr = (Image.Plane[]) this.capturedD;
                    Image image2 = (Image) obj;
                    Set set = MosaicCopy.FRACTIONS;
                    r0.h_2.e(image2, "encoder");
                    r0.h_2.b(planeArr);
                    mosaicCopy.getClass();
                    Image.Plane[] planes = image2.getPlanes();
                    long result;
                    // An encoder image without exactly three planes is refused with result -30,
                    // and nothing is copied.
                    if (planes.length != 3) {
                        result = -30;
                    } else {
                        // The source layout and then the encoder layout are written before the
                        // copy runs.
                        mosaicCopy.writePlaneLayout(0, image.getWidth(), image.getHeight(), planeArr);
                        mosaicCopy.writePlaneLayout(8, image2.getWidth(), image2.getHeight(), planes);
                        result = MosaicCopy.copy(planeArr[0].getBuffer(), planeArr[1].getBuffer(), planeArr[2].getBuffer(), planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), mosaicCopy.layout);
                    }
                    // The raw result is kept in the first captured object, and the call reports
                    // success as result >= 0.
                    longRef.b = result;
                    return Boolean.valueOf(result >= 0);
                case 1:
                    FileRecord probe = (FileRecord) this.capturedA;
                    AccessHolder surveillanceFrameProvider = (AccessHolder) this.capturedB;
                    ClipStreamer vehicleApi = (ClipStreamer) this.capturedC;
                    ProbeResult surveillancePolicy = (ProbeResult) this.capturedD;
                    EventRecord eventRecord = (EventRecord) obj;
                    r0.h_2.e(eventRecord, "item");
                    RecordedEvent recordedEvent = eventRecord.event;
                    String name = recordedEvent.name;
                    FolderListing folderListing = probe.source;
                    JSONObject clip = Lines.clipJson(EventStore.mergeSeen(recordedEvent, surveillanceFrameProvider.readClipJson(name, eventRecord.source), false), false, vehicleApi.enabled);
                    // Clips named in the policy are flagged held before the video lookup.
                    if (surveillancePolicy.names.contains(name)) {
                        clip.put("held", true);
                    }
                    File videoFile = ((EventStore) folderListing).videoFile(name);
                    // A clip whose video file is missing gets a not-found response; a file without
                    // a stamp gets a 503 with no body.
                    if (videoFile == null) {
                        return ResponseFactory.notFound();
                    }
                    FileStamp fileStamp = Durations.stampFor(videoFile, recordedEvent.identity);
                    if (fileStamp == null) {
                        return new HttpResponse(503, "text/plain; charset=utf-8", null, null, null, 28);
                    }
                    // The revision is built from a fixed "surveillance" kind, the camera id, the
                    // settings timestamp, the probe file, the clip name and the file stamp.
                    clip.put("clipRevision", Durations.buildKey("surveillance", (String) vehicleApi.cameraId, ((LruStore) vehicleApi.settings).timestamp, probe.file, name, fileStamp));
                    // The response body wraps the clip together with the policy-wide surveillance
                    // revision.
                    String string = new JSONObject().put("clip", clip).put("revision", vehicleApi.surveillanceKey(surveillancePolicy)).toString();
                    r0.h_2.d(string, "toString(...)");
                    byte[] bytes = string.getBytes(x0.a_2.a);
                    r0.h_2.d(bytes, "getBytes(...)");
                    return new HttpResponse(200, "application/json", bytes, null, null, 24);
                default:
                    CopyOnWriteArrayList cameraHealth = (CopyOnWriteArrayList) this.capturedA;
                    LinkedHashMap runtime = (LinkedHashMap) this.capturedB;
                    JSONObject policy = (JSONObject) this.capturedC;
                    StrikeReportService service = (StrikeReportService) this.capturedD;
                    ReportSection section = (ReportSection) obj;
                    r0.h_2.e(section, "$this$section");
                    // Layer probes run first because their result, turned into a map, is an input
                    // to the Camera layers step.
                    Map layerProbes = e0.z_2.C((Iterable) section.runGuarded("Camera layer probes", e0.v_2.b_3, new ReportSectionTask(section, 2)));
                    section.runGuarded("Camera layers", d0.g_2.a, new CameraReportTask(section, layerProbes, cameraHealth, runtime, policy, service, 1));
                    section.runGuarded("Camera path CPU", d0.g_2.a, new DiagnosticSection(section, service, 8));
                    return d0.g_2.a;
            }
        } catch (Throwable thrown) {
            // Every throwable from a branch leaves here as the same object; sneakyThrow never
            // returns normally.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
