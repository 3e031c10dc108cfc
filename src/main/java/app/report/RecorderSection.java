/*
 * Body of a report section that runs its steps in a fixed order through the section's guarded
 * runner. The order is: recorder JSON, recorder status JSON, the refused-camera step, the optional
 * AIS inputs step, and last the camera system dump. The AIS step runs only when the service's
 * reportLimit returns DILINK5 and omitAis is false. The dump's guarded result is returned as this
 * body's result.
 */
package app.report;

import app.camera.DiagnosticTask;
import app.device.CameraVersion;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class RecorderSection implements Function1 {
    /**
     * Passed through to the AIS step together with the two AIS strings; the map keeps insertion
     * order.
     */
    public final LinkedHashMap aisValues;
    public final String aisPrimary;
    public final String aisSecondary;
    public final CopyOnWriteArrayList refusedCameras;
    public final JSONObject recorder;
    public final JSONObject recorderStatus;
    public final StrikeReportService source;
    public final boolean omitAis;

    public RecorderSection(StrikeReportService strikeReportService, boolean z, JSONObject jSONObject, JSONObject jSONObject2, String str, String str2, LinkedHashMap linkedHashMap, CopyOnWriteArrayList copyOnWriteArrayList) {
        this.source = strikeReportService;
        this.omitAis = z;
        this.recorder = jSONObject;
        this.recorderStatus = jSONObject2;
        this.aisPrimary = str;
        this.aisSecondary = str2;
        this.aisValues = linkedHashMap;
        this.refusedCameras = copyOnWriteArrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        ReportSection localeStub = (ReportSection) obj;
        Intrinsics.checkNotNullParameter(localeStub, "$this$section");
        // The same report type renders both JSON objects; the trailing number selects the variant,
        // 1 for recorder and 2 for status.
        RecorderStatusReport localeStub2 = new RecorderStatusReport(localeStub, this.recorder, 1);
        Unit unit = Unit.INSTANCE;
        localeStub.runGuarded("Recorder", unit, localeStub2);
        RecorderStatusReport localeStub3 = new RecorderStatusReport(localeStub, this.recorderStatus, 2);
        localeStub.runGuarded("Recorder status", unit, localeStub3);
        ReportSectionTask refusedTask = new ReportSectionTask(localeStub, 8);
        localeStub.runGuarded("Refused camera", unit, refusedTask);
        // reportLimit is invoked on every run, so the AIS choice follows its value at that moment.
        if (this.source.reportLimit.invoke() == CameraVersion.DILINK5 && !this.omitAis) {
            DiagnosticTask aisTask = new DiagnosticTask(this.aisPrimary, this.aisSecondary, localeStub, this.aisValues, 9);
            localeStub.runGuarded("AIS inputs", unit, aisTask);
        }
        Object obj2 = localeStub.runGuarded("Camera system", unit, new DeviceDumpTask(localeStub, this.refusedCameras, 3));
        return obj2;
    }
}
