/*
 * Packs a kind code and up to three captured values into one Function1, so a caller can hand over
 * a single callback object. invoke casts first, second, third and its argument to the types that
 * kind expects, then runs that kind's branch. Kinds 0 to 6 each have their own branch, and every
 * other value runs the default branch. The branches rewrite a timestamp file, record a guide
 * answer, run a reflective media provider query or insert, flag an encoder failure, and fill three
 * kinds of report section. Any Throwable from a branch leaves invoke unchecked through
 * sneakyThrow.
 */
package app.device2;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import app.camera.DiagnosticTask;
import app.camera.SilentFlag;
import app.report.DeviceDumpTask;
import app.report.DiagnosticSection;
import app.report.ReportSection;
import app.report.StrikeReportService;
import app.report.StateSourceTask;
import app.storage.MediaStoreClient;
import app.storage.PathUpdater;
import app.storage.ProviderHandle;
import app.storage.VideoEncoder;
import app.ui.BinaryReply;
import app.ui.GuideSession;
import app.ui.OnboardingPage;
import app.ui.ToggleOption;
import app.ui.TurnController;
import app.vehicle.LayerController;
import app.lang.Pair;
import kotlin.Unit;
import app.call.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class DaemonAction2 implements Function1 {
    /**
     * Picks the branch in invoke and fixes the runtime types that the three fields and the invoke
     * argument must have; a mismatch fails with ClassCastException in the casts.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DaemonAction2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    LayerController layerController = (LayerController) this.first;
                    WakeVote wakeVote = (WakeVote) this.second;
                    String str = (String) this.third;
                    RandomAccessFile randomAccessFile = (RandomAccessFile) obj;
                    Intrinsics.checkNotNullParameter(randomAccessFile, "store");
                    long[] readTimestamps = layerController.readStamps(randomAccessFile);
                    // A null from readStamps is treated as no stored stamps, so both slots start
                    // at zero.
                    if (readTimestamps == null) {
                        readTimestamps = new long[]{0, 0};
                    }
                    // The WakeVote ordinal picks the slot: VOTE writes index 0 and WAKE writes
                    // index 1, while the other slot keeps the value that was read.
                    readTimestamps[wakeVote.ordinal()] = ((Number) ElapsedRealtimeClock2.INSTANCE.invoke()).longValue();
                    // Example: third is "cam", nothing is read, the vote is WAKE and the clock
                    // gives 5000, so the line written is "cam 0 5000".
                    byte[] bytes = (str + " " + readTimestamps[0] + " " + readTimestamps[1] + "\n").getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    // Truncating first drops any leftover tail of a longer earlier line;
                    // setLength(0) also moves the file pointer back to 0, so the write starts at
                    // the beginning even after readStamps has read.
                    randomAccessFile.setLength(0);
                    randomAccessFile.write(bytes);
                    return Unit.INSTANCE;
                case 1:
                    GuideSession guideSession = (GuideSession) this.first;
                    ToggleOption toggleOption = (ToggleOption) this.second;
                    String str2 = (String) this.third;
                    TurnController turnController = (TurnController) obj;
                    Intrinsics.checkNotNullParameter(turnController, "reply");
                    HashSet hashSet = guideSession.skipped;
                    HashMap hashMap = guideSession.answers;
                    String str3 = toggleOption.key;
                    // The skip mark for the option key is cleared on every path, before the reply
                    // is looked at.
                    hashSet.remove(str3);
                    // A BinaryReply with a status from 200 to 299 ends the call here, and answers,
                    // the panel and scheduling stay untouched; a 404 or any other reply type falls
                    // through.
                    if (turnController instanceof BinaryReply) {
                        int status = ((BinaryReply) turnController).status;
                        if (200 <= status && status < 300) {
                            return Unit.INSTANCE;
                        }
                    }
                    // A null value deletes the stored answer instead of storing null.
                    if (str2 == null) {
                        hashMap.remove(str3);
                    } else {
                        hashMap.put(str3, str2);
                    }
                    OnboardingPage guidePage = guideSession.panel;
                    if (guidePage != null) {
                        guidePage.applyValues(hashMap);
                    }
                    // Scheduling uses the option's delayMs and happens only after the panel, if
                    // present, has the updated map.
                    guideSession.schedule(toggleOption.delayMs);
                    return Unit.INSTANCE;
                case 2:
                    MediaStoreClient mediaStoreClient = (MediaStoreClient) this.first;
                    Uri uri = (Uri) this.second;
                    Bundle bundle = (Bundle) this.third;
                    ProviderHandle providerHandle = (ProviderHandle) obj;
                    Intrinsics.checkNotNullParameter(providerHandle, "it");
                    Method method = providerHandle.queryMethod;
                    Object obj2 = providerHandle.target;
                    Object attributionSource = mediaStoreClient.attributionSource;
                    String[] strArr = MediaStoreClient.projection;
                    // Calls the handle's query method by reflection with the attribution source,
                    // the URI, the shared projection, the query bundle and a null last argument,
                    // and returns the raw result uncast; an InvocationTargetException from
                    // Method.invoke goes to the catch below.
                    return method.invoke(obj2, new Object[]{attributionSource, uri, strArr, bundle, null});
                case 3:
                    MediaStoreClient mediaStoreClient2 = (MediaStoreClient) this.first;
                    ContentValues contentValues = (ContentValues) this.second;
                    String str4 = (String) this.third;
                    ProviderHandle providerHandle2 = (ProviderHandle) obj;
                    Intrinsics.checkNotNullParameter(providerHandle2, "it");
                    Method method2 = providerHandle2.insertMethod;
                    Object obj3 = providerHandle2.target;
                    Object attributionSource2 = mediaStoreClient2.attributionSource;
                    // Third holds a volume name, which is turned into the MediaStore Files
                    // collection URI for that volume.
                    Uri contentUri = MediaStore.Files.getContentUri(str4);
                    return method2.invoke(obj3, new Object[]{attributionSource2, contentUri, contentValues, null});
                case 4:
                    SilentFlag silentFlag = (SilentFlag) this.first;
                    PathUpdater pathUpdater = (PathUpdater) this.second;
                    VideoEncoder videoEncoder = (VideoEncoder) this.third;
                    String str5 = (String) obj;
                    Intrinsics.checkNotNullParameter(str5, "why");
                    silentFlag.refuse(str5);
                    pathUpdater.d(str5);
                    // The failed flag is raised only while the encoder is running; an encoder that
                    // is not running keeps its flag as it was.
                    if (videoEncoder.running) {
                        videoEncoder.failed = true;
                    }
                    return Unit.INSTANCE;
                case 5:
                    StrikeReportService reportService = (StrikeReportService) this.first;
                    JSONObject jSONObject = (JSONObject) this.second;
                    CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.third;
                    ReportSection reportSection = (ReportSection) obj;
                    Intrinsics.checkNotNullParameter(reportSection, "$this$section");
                    Unit unit = Unit.INSTANCE;
                    // The four steps run in this order, each through runGuarded under its label
                    // with Unit as the second argument; only the trace step's result is returned.
                    reportSection.runGuarded("Storage", unit, new app.vehicle.DiagnosticTask(reportSection, reportService, jSONObject, 17));
                    reportSection.runGuarded("Storage verdict", unit, new DiagnosticSection(reportSection, reportService, 6));
                    reportSection.runGuarded("Storage system", unit, new DiagnosticSection(reportSection, reportService, 7));
                    return reportSection.runGuarded("Storage trace", unit, new DeviceDumpTask(reportSection, copyOnWriteArrayList, 2));
                case 6:
                    StrikeReportService reportService2 = (StrikeReportService) this.first;
                    AtomicReference atomicReference = (AtomicReference) this.second;
                    LinkedHashMap linkedHashMap = (LinkedHashMap) this.third;
                    ReportSection reportSection2 = (ReportSection) obj;
                    Intrinsics.checkNotNullParameter(reportSection2, "$this$section");
                    // The signal ID pair is read first, with null as the second argument, and is
                    // published through the AtomicReference so the caller can see it; it is then
                    // passed to the firmware step.
                    Pair pair = (Pair) reportSection2.runGuarded("Signal IDs", null, new StateSourceTask(reportService2, 6));
                    atomicReference.set(pair);
                    Unit unit2 = Unit.INSTANCE;
                    reportSection2.runGuarded("Firmware", unit2, new DiagnosticTask(reportSection2, reportService2, pair, linkedHashMap, 8));
                    return (Unit) reportSection2.runGuarded("Gear signal", unit2, new DiagnosticSection(reportService2, reportSection2, 1));
                // Reached for kind 7 and for any other value outside 0 to 6.
                default:
                    StrikeReportService reportService3 = (StrikeReportService) this.first;
                    AtomicReference atomicReference2 = (AtomicReference) this.second;
                    AtomicReference atomicReference3 = (AtomicReference) this.third;
                    ReportSection reportSection3 = (ReportSection) obj;
                    Intrinsics.checkNotNullParameter(reportSection3, "$this$section");
                    // Both recorder reads publish their results through the two references before
                    // the parked power step, which receives both values.
                    JSONObject jSONObject2 = (JSONObject) reportSection3.runGuarded("Recorder status", null, new StateSourceTask(reportService3, 2));
                    atomicReference2.set(jSONObject2);
                    JSONObject jSONObject3 = (JSONObject) reportSection3.runGuarded("Recorder", null, new StateSourceTask(reportService3, 3));
                    atomicReference3.set(jSONObject3);
                    Unit unit3 = Unit.INSTANCE;
                    reportSection3.runGuarded("Parked power", unit3, new DiagnosticTask(reportSection3, reportService3, jSONObject2, jSONObject3, 7));
                    return unit3;
            }
        } catch (Throwable throwable) {
            // Checked exceptions such as an IOException from the file or a reflection failure
            // leave invoke unchanged and undeclared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Shortcut for kind 3. The parameter order differs from the field order: the volume name goes
     * to third and the ContentValues go to second.
     */
    public DaemonAction2(MediaStoreClient mediaStoreClient, String str, ContentValues contentValues) {
        this.kind = 3;
        this.first = mediaStoreClient;
        this.third = str;
        this.second = contentValues;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
