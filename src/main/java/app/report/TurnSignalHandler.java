/*
 * Serves the turn-signal camera settings over HTTP. It reads saved settings and live recorder
 * status, validates form posts, writes settings through a Boolean-returning writer and answers
 * with JSON or plain-text HttpResponse objects. saveTurnSignal handles one of three form fields
 * per request, and after a successful write it returns the full state from readTurnSignalState, so
 * the client sees what was stored. handleAction sends show, place and stop commands to the live
 * camera. getLayoutError, getPlacementError and parseSideCamera are shared by the write paths and
 * the state report, so changing one of them changes both what is allowed and what is shown.
 */
package app.report;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.RootTask;
import app.bridge.ServiceCall;
import app.camera.CameraGeometry;
import app.camera.CameraProfile;
import app.camera.CameraSide;
import app.camera.CameraView;
import app.camera.CameraWarnings;
import app.camera.CropUtils;
import app.camera.IntPair;
import app.device2.SystemInfoProvider;
import app.dispatch.CallbackAdapter;
import app.dispatch.RouteDispatcher;
import app.lang.Pair;
import profile.ProfileParser;
import app.storage.RecordingSettings;
import app.vehicle.CarReadingSource;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import net.NetworkUtils;

public final class TurnSignalHandler {
    /**
     * Writes a setting key and value and returns a Boolean. A false result becomes a 503 asking to
     * check shell access.
     */
    public final CallbackAdapter shellWriter;
    /**
     * Reads a saved setting by key with a fallback default. It is used for recording.mode,
     * camera.profile, camera.turnSignal and camera.turnSignalBox.
     */
    public final RouteDispatcher settings;
    /**
     * Supplies the recorder status JSON, or null when the recorder does not answer. Each request
     * reads it once and passes that same object to every check.
     */
    public final RootTask cameraStatus;
    /**
     * read2 yields a String/Boolean pair that NetworkUtils.checkParkedState checks before any
     * placement.
     */
    public final CarReadingSource recorderStatus;
    /**
     * Not taken from the constructor: it is always set to the PlatformReasonRef function, and its
     * string is the first input to the layout check.
     */
    public final Function0 recordingModeSource;
    /**
     * compute gives the panel size, which CropUtils.orientPanel turns into landscape or portrait
     * dimensions for the box maths.
     */
    public final SystemInfoProvider cameraSizes;
    /**
     * Runs the show action with a side and the optional box array, which may be null.
     */
    public final RouteDispatcher fallbackSettings;
    /**
     * Runs the place action with a box array, which is never null when called.
     */
    public final ServiceCall boxPlacer;
    /**
     * Runs the stop action. Its JSON result goes through the same null/ok/message handling as show
     * and place.
     */
    public final RootTask recorderStop;

    public TurnSignalHandler(RouteDispatcher settings, CallbackAdapter shellWriter, CarReadingSource recorderStatus, SystemInfoProvider cameraSizes, RootTask cameraStatus, RouteDispatcher fallbackSettings, ServiceCall boxPlacer, RootTask recorderStop) {
        this.settings = settings;
        this.shellWriter = shellWriter;
        this.recorderStatus = recorderStatus;
        this.cameraSizes = cameraSizes;
        this.cameraStatus = cameraStatus;
        this.fallbackSettings = fallbackSettings;
        this.boxPlacer = boxPlacer;
        this.recorderStop = recorderStop;
        this.recordingModeSource = PlatformReasonRef.PLATFORM_REASON;
    }

    /**
     * A null status passes a null layout name to the check.
     */
    public final String getLayoutError(JSONObject status) {
        // The platform value is read fresh on every call, not cached.
        String it = (String) this.recordingModeSource.invoke();
        String defaultMode = RecordingSettings.defaultValue("recording.mode");
        // CropUtils.messageFor gets the platform value, the saved recording mode and the layout
        // named by the status's top-level cameraLayout field. A non-null result is the reason the
        // centre-screen option is blocked.
        return CropUtils.messageFor(it, (String) this.settings.invoke("recording.mode", defaultMode), CameraGeometry.layoutFromName(status != null ? status.optString("cameraLayout") : null));
    }

    /**
     * Checks run in a fixed order, and the first failure wins: management rights, then parked
     * state, then a missing status, then a missing camera object. Null means placement is allowed.
     */
    public final String getPlacementError(JSONObject status, boolean canManage) {
        if (!canManage) {
            return "Change this in the car";
        }
        Pair it = (Pair) this.recorderStatus.read2();
        // A non-null message from the parked-state check is returned as is, ahead of the status
        // checks.
        String checkParkedState = NetworkUtils.checkParkedState((String) it.getFirst(), (Boolean) it.getSecond(), false);
        if (checkParkedState != null) {
            return checkParkedState;
        }
        if (status == null) {
            return "The recorder is not answering";
        }
        if (!status.has("camera")) {
            return "The camera is not open";
        }
        return null;
    }

    /**
     * Needs canManage. Sends one camera action and maps its JSON result to 200 JSON, 409 with the
     * recorder's message, 503 when there is no answer, or 400 for bad input.
     */
    public final HttpResponse handleAction(String body, boolean canManage) throws JSONException {
        Intrinsics.checkNotNullParameter(body, "body");
        if (!canManage) {
            return textResponse(403, "Change this in the car");
        }
        String str = null;
        String formValue = null;
        // A malformed form body makes getFormValue throw IllegalArgumentException. That is
        // swallowed here and in the later lookups, so the field counts as absent.
        try {
            formValue = HttpUtils.getFormValue(body, "box");
        } catch (IllegalArgumentException unused) {
        }
        JSONArray array = null;
        if (formValue != null) {
            try {
                array = new JSONArray(formValue);
            } catch (JSONException unused) {
            }
            // A box that is present but is not a JSON array is rejected before the action is even
            // read, so even stop fails when the body carries a malformed box.
            if (array == null) {
                return textResponse(400, "The picture does not fit on the screen");
            }
        }
        String action = null;
        try {
            action = HttpUtils.getFormValue(body, "action");
        } catch (IllegalArgumentException unused2) {
        }
        Object apply2 = null;
        if (action != null) {
            // Switches on the hash codes of show, stop and place. Each case still calls equals, so
            // any other string, including one with a colliding hash, gets the same 400.
            switch (action.hashCode()) {
                case 3529469:
                    if (action.equals("show")) {
                        String side = null;
                        try {
                            side = HttpUtils.getFormValue(body, "side");
                        } catch (IllegalArgumentException unused3) {
                        }
                        // Only the exact strings left and right pass. Any other side is cleared to
                        // null and answered with 400.
                        if (!Intrinsics.areEqual(side, "left") && !Intrinsics.areEqual(side, "right")) {
                            side = null;
                        }
                        if (side == null) {
                            return textResponse(400, "Choose a side");
                        }
                        apply2 = this.fallbackSettings.invoke(side, array);
                        break;
                    } else {
                        return textResponse(400, "Choose show, place or stop");
                    }
                case 3540994:
                    if (action.equals("stop")) {
                        apply2 = (JSONObject) this.recorderStop.get();
                        break;
                    } else {
                        return textResponse(400, "Choose show, place or stop");
                    }
                case 106748167:
                    if (action.equals("place")) {
                        // Place is the only action that needs a box; show passes a missing box
                        // through as null.
                        if (array != null) {
                            apply2 = this.boxPlacer.apply2(array);
                            break;
                        } else {
                            return textResponse(400, "The picture does not fit on the screen");
                        }
                    } else {
                        return textResponse(400, "Choose show, place or stop");
                    }
                default:
                    return textResponse(400, "Choose show, place or stop");
            }
            JSONObject it = (JSONObject) apply2;
            // A null result means the recorder did not answer, so the client gets 503 whatever the
            // action was.
            if (it == null) {
                return textResponse(503, "The recorder is not answering");
            }
            if (Intrinsics.areEqual(it.optString("status"), "ok")) {
                JSONObject put = new JSONObject().put("status", "ok");
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                String optString = it.optString("paused");
                // The paused text is only forwarded when it equals one of these two known
                // messages. Any other value is dropped, and the reply holds only status ok.
                if (Intrinsics.areEqual(optString, "Paused so the recording stays smooth. Move the picture to try again") || Intrinsics.areEqual(optString, "The picture could not be shown. Move it to try again")) {
                    str = optString;
                }
                if (str != null) {
                    put.put("paused", str);
                }
                String jSONObject = put.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
                byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                return new HttpResponse(200, "application/json", bytes, null, null, 24);
            }
            // When there is no message field, optString gives an empty string, so the 409 body may
            // be empty.
            String optString2 = it.optString("message");
            Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
            return textResponse(409, optString2);
        }
        return textResponse(400, "Choose show, place or stop");
    }

    /**
     * Handles exactly one of three form fields, checked in order: turnSignal, then turnSignalBox,
     * then profile. Only the first one present is used, and each successful write returns the full
     * state from readTurnSignalState.
     */
    public final HttpResponse saveTurnSignal(String body, boolean canManage) throws JSONException {
        Intrinsics.checkNotNullParameter(body, "body");
        String formValue = null;
        try {
            formValue = HttpUtils.getFormValue(body, "turnSignal");
        } catch (IllegalArgumentException unused) {
        }
        if (formValue != null) {
            if (formValue.equals("off") || formValue.equals("centre")) {
                // Callers without management rights may still turn the camera off; only centre
                // needs canManage.
                if (canManage || formValue.equals("off")) {
                    if (formValue.equals("centre")) {
                        // Centre is refused with 409 when the current layout blocks it, using the
                        // same check that greys out the option in the state report.
                        String layoutError = getLayoutError((JSONObject) this.cameraStatus.get());
                        if (layoutError != null) {
                            return textResponse(409, layoutError);
                        }
                    }
                    if (((Boolean) this.shellWriter.dispatch("camera.turnSignal", formValue)).booleanValue()) {
                        return readTurnSignalState(canManage);
                    }
                    return textResponse(503, "Could not save the turn signal camera. Check shell access.");
                }
                return textResponse(403, "Change this in the car");
            }
            return textResponse(400, "Choose Off or Centre screen");
        }
        String formValue2 = null;
        try {
            formValue2 = HttpUtils.getFormValue(body, "turnSignalBox");
        } catch (IllegalArgumentException unused2) {
        }
        if (formValue2 != null) {
            JSONObject jSONObject = null;
            // Saving a box needs canManage, a placeable camera and a known side-camera size, in
            // that order, before the body is parsed.
            if (!canManage) {
                return textResponse(403, "Change this in the car");
            }
            JSONObject json = (JSONObject) this.cameraStatus.get();
            String placementError = getPlacementError(json, canManage);
            if (placementError != null) {
                return textResponse(409, placementError);
            }
            IntPair parseSideCamera = parseSideCamera(json);
            if (parseSideCamera == null) {
                return textResponse(409, "This camera has no side views");
            }
            try {
                jSONObject = new JSONObject(formValue2);
            } catch (JSONException unused3) {
            }
            // The body holds exactly one box, keyed by the orientation it was placed in
            boolean landscape = false;
            double[] box = null;
            // If the single key is neither landscape nor portrait, the portrait lookup finds
            // nothing, so box stays null and the request gets 400.
            if (jSONObject != null && jSONObject.length() == 1) {
                landscape = jSONObject.has("landscape");
                JSONArray optJSONArray = jSONObject.optJSONArray(landscape ? "landscape" : "portrait");
                if (optJSONArray != null) {
                    box = CropUtils.parseBox(optJSONArray);
                }
            }
            if (box == null) {
                return textResponse(400, "The picture does not fit on the screen");
            }
            // Box values are fractions of the panel: index 2 is the width and index 3 the height.
            // They are scaled by the oriented panel's first and second dimensions to compare
            // aspect ratios in pixels.
            IntPair orientPanel = CropUtils.orientPanel((IntPair) this.cameraSizes.compute(), landscape);
            // The box must fit the allowed width range and keep the side camera's aspect ratio
            String invalidReason;
            // Example on a 1920x1080 panel with a 4:3 side camera: a box with width 0.3 and height
            // 0.4 is 576x432 pixels. That ratio is 1.333, so the error is 0 and the box passes, as
            // long as 0.3 is within computeZoom.
            if (box[2] < 0.15 || box[2] > CropUtils.computeZoom(orientPanel, parseSideCamera)) {
                invalidReason = "The picture is too small or too large";
            } else if (Math.abs(box[2] * orientPanel.first / (box[3] * orientPanel.second) / ((double) parseSideCamera.first / parseSideCamera.second) - 1) > 0.02) {
                invalidReason = "The picture is not the side camera's shape";
            } else {
                invalidReason = null;
            }
            if (invalidReason != null) {
                return textResponse(400, invalidReason);
            }
            // The saved value is read only to carry over the other orientation's box. A missing or
            // unparseable value makes the JSONException path drop that box and keep just the new
            // one.
            String str3 = (String) this.settings.invoke("camera.turnSignalBox", "");
            // Keep the saved box of the other orientation
            String str = landscape ? "portrait" : "landscape";
            JSONObject put = new JSONObject().put(landscape ? "landscape" : "portrait", CropUtils.toJsonArray(box));
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            double[] otherBox = null;
            try {
                JSONArray optJSONArray2 = new JSONObject(str3).optJSONArray(str);
                if (optJSONArray2 != null) {
                    otherBox = CropUtils.parseBox(optJSONArray2);
                }
            } catch (JSONException unused4) {
            }
            if (otherBox != null) {
                put.put(str, CropUtils.toJsonArray(otherBox));
            }
            String jSONObject2 = put.toString();
            Intrinsics.checkNotNullExpressionValue(jSONObject2, "toString(...)");
            if (((Boolean) this.shellWriter.dispatch("camera.turnSignalBox", jSONObject2)).booleanValue()) {
                return readTurnSignalState(canManage);
            }
            return textResponse(503, "Could not save the turn signal camera. Check shell access.");
        }
        // Reached only when neither turnSignal nor turnSignalBox is present, so the profile change
        // needs canManage.
        if (!canManage) {
            byte[] bytes = "Edit camera settings from the car".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return new HttpResponse(403, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        String profile = null;
        try {
            profile = HttpUtils.getFormValue(body, "profile");
        } catch (IllegalArgumentException unused5) {
        }
        // An absent or unknown profile name gives null and a 400. The value written back is the
        // profile's own wire value, not the raw form text.
        CameraProfile profileFor = ProfileParser.fromWireName(profile);
        if (profileFor == null) {
            byte[] bytes2 = "Choose a camera profile".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
            return new HttpResponse(400, "text/plain; charset=utf-8", bytes2, null, null, 24);
        }
        if (((Boolean) this.shellWriter.dispatch("camera.profile", profileFor.getValue())).booleanValue()) {
            return readTurnSignalState(canManage);
        }
        byte[] bytes3 = "Could not save the camera profile. Check shell access.".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
        return new HttpResponse(503, "text/plain; charset=utf-8", bytes3, null, null, 24);
    }

    /**
     * Builds the whole settings reply: the current and available profiles, canManage, and a
     * turnSignal object with the mode, options, placement permission, boxes, limits and live
     * camera state. Status is read once and shared by every part.
     */
    public final HttpResponse readTurnSignalState(boolean canManage) throws JSONException {
        Object value;
        // A missing setting defaults to auto, and an unknown stored name also falls back to AUTO,
        // so profile is never null below.
        CameraProfile profile = ProfileParser.fromWireName((String) this.settings.invoke("camera.profile", "auto"));
        if (profile == null) {
            profile = CameraProfile.AUTO;
        }
        JSONArray jSONArray = new JSONArray();
        Iterator<CameraProfile> it = CameraProfile.getEntries().iterator();
        while (it.hasNext()) {
            CameraProfile cameraProfile = it.next();
            JSONObject put = new JSONObject().put("value", cameraProfile.getValue()).put("label", cameraProfile.getLabel());
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            jSONArray.put(put);
        }
        JSONObject put2 = new JSONObject().put("profile", profile.getValue()).put("profiles", jSONArray).put("canManage", canManage);
        Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
        JSONObject json = (JSONObject) this.cameraStatus.get();
        String layoutError = getLayoutError(json);
        JSONArray jSONArray2 = new JSONArray();
        JSONObject put3 = new JSONObject().put("value", "off").put("label", "Off");
        Intrinsics.checkNotNullExpressionValue(put3, "put(...)");
        // Centre is disabled exactly when getLayoutError returns a message, and that message
        // becomes its reason. Driver display is always disabled.
        JSONObject put4 = new JSONObject().put("value", "centre").put("label", "Centre screen").put("disabled", layoutError != null).put("reason", layoutError == null ? JSONObject.NULL : layoutError);
        Intrinsics.checkNotNullExpressionValue(put4, "put(...)");
        JSONObject put5 = new JSONObject().put("value", "driver").put("label", "Driver display").put("disabled", true).put("reason", "Coming soon");
        Intrinsics.checkNotNullExpressionValue(put5, "put(...)");
        JSONArray put6 = jSONArray2.put(put3).put(put4).put(put5);
        Intrinsics.checkNotNullExpressionValue(put6, "put(...)");
        IntPair parseSideCamera = parseSideCamera(json);
        String it2 = getPlacementError(json, canManage);
        if (it2 == null) {
            // Placement errors take priority; a missing side-camera size is reported only when
            // everything else allows placing.
            it2 = parseSideCamera == null ? "This camera has no side views" : null;
        }
        String str = (String) this.settings.invoke("camera.turnSignalBox", "");
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        // Both orientations are computed on each call. The loop order only affects insertion order
        // in the two maps.
        for (Boolean bool : CollectionsKt.listOf(new Boolean[]{true, false})) {
            Boolean bool2 = bool;
            boolean booleanValue = bool2.booleanValue();
            String str2 = booleanValue ? "landscape" : "portrait";
            IntPair orientPanel = CropUtils.orientPanel((IntPair) this.cameraSizes.compute(), booleanValue);
            double[] dArr = null;
            try {
                JSONArray optJSONArray = new JSONObject(str).optJSONArray(booleanValue ? "landscape" : "portrait");
                if (optJSONArray != null) {
                    double[] parseBox = CropUtils.parseBox(optJSONArray);
                    if (parseBox != null) {
                        dArr = parseBox;
                    }
                }
            } catch (JSONException unused) {
            }
            if (dArr == null) {
                // An orientation with no valid saved box shows the default box for that
                // orientation.
                dArr = booleanValue ? CropUtils.DEFAULT_BOX : CropUtils.ALT_BOX;
            }
            if (parseSideCamera != null) {
                // Shrink the box to the side camera's aspect ratio, keeping it centred
                double aspect = (double) parseSideCamera.first / parseSideCamera.second;
                // The width is the smallest of the saved width, the width that matches the saved
                // height at the camera's aspect, and the zoom limit. Example on 1920x1080 at 4:3
                // with box 0.1, 0.1, 0.5, 0.5: the height gives 0.375, so the width is 0.375 and
                // the height 0.5, and x moves to 0.1625 to stay centred.
                double min = Math.min(dArr[2], Math.min(dArr[3] * aspect * orientPanel.second / orientPanel.first, CropUtils.computeZoom(orientPanel, parseSideCamera)));
                double height = min * orientPanel.first / aspect / orientPanel.second;
                dArr = new double[]{dArr[0] + ((dArr[2] - min) / 2), dArr[1] + ((dArr[3] - height) / 2), min, height};
            }
            jSONObject.put(str2, CropUtils.toJsonArray(dArr));
            // Without a side camera, the width limit shown for each orientation falls back to 0.6.
            jSONObject2.put(str2, parseSideCamera != null ? CropUtils.computeZoom(orientPanel, parseSideCamera) : 0.6d);
        }
        // The mode is centre only when the saved value is exactly centre; anything else reports
        // off. The 0.15 minimum width matches the check in saveTurnSignal.
        JSONObject put7 = new JSONObject().put("mode", ((String) this.settings.invoke("camera.turnSignal", "off")).equals("centre") ? "centre" : "off").put("options", put6).put("canPlace", it2 == null).put("placeReason", it2 == null ? JSONObject.NULL : it2).put("boxes", jSONObject).put("aspect", parseSideCamera != null ? Double.valueOf((double) parseSideCamera.first / parseSideCamera.second) : JSONObject.NULL).put("minWidth", 0.15d).put("maxWidth", jSONObject2);
        Intrinsics.checkNotNullExpressionValue(put7, "put(...)");
        JSONObject turnCamera;
        if (json != null && (turnCamera = json.optJSONObject("turnCamera")) != null) {
            String state = turnCamera.optString("state");
            Object reason;
            // For a stopped camera, the reason is shown only if it is one of the known
            // CameraWarnings messages; otherwise a generic message replaces it.
            if (Intrinsics.areEqual(state, "stopped")) {
                String stopReason = turnCamera.optString("reason");
                reason = CameraWarnings.REASON_MESSAGES.contains(stopReason) ? stopReason : null;
                if (reason == null) {
                    reason = "Off for this drive because the car's screen would not show it";
                }
            } else if (Intrinsics.areEqual(state, "refused")) {
                reason = "Off until Strike or the car's software is updated because it did not work on two drives";
            } else if (turnCamera.has("reason")) {
                // Other states pass their own reason through unchanged. A state with no reason
                // gets a JSON null.
                reason = turnCamera.getString("reason");
            } else {
                reason = null;
            }
            value = new JSONObject().put("state", state).put("reason", reason == null ? JSONObject.NULL : reason);
            Intrinsics.checkNotNullExpressionValue(value, "put(...)");
        } else {
            // The status is JSON null when the recorder did not answer or reported no turnCamera
            // object.
            value = JSONObject.NULL;
        }
        JSONObject put8 = put7.put("status", value);
        Intrinsics.checkNotNullExpressionValue(put8, "put(...)");
        String jSONObject3 = put2.put("turnSignal", put8).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject3, "toString(...)");
        byte[] bytes4 = jSONObject3.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes4, "getBytes(...)");
        return new HttpResponse(200, "application/json", bytes4, null, null, 24);
    }

    public static HttpResponse textResponse(int status, String message) {
        // Encodes the message as UTF-8 for a plain-text reply with the given status code.
        byte[] bytes = message.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return new HttpResponse(status, "text/plain; charset=utf-8", bytes, null, null, 24);
    }

    /**
     * Returns the left-side frame size for the open camera. It gives null when there is no status,
     * no camera object, an unknown layout, the NATIVE or REAR layout, or a size that is not
     * positive in both dimensions; missing width or height are read as 0.
     */
    public static IntPair parseSideCamera(JSONObject json) {
        JSONObject optJSONObject;
        CameraView layoutFromName;
        if (json != null && (optJSONObject = json.optJSONObject("camera")) != null && (layoutFromName = CameraGeometry.layoutFromName(optJSONObject.optString("cameraLayout"))) != null && layoutFromName != CameraView.NATIVE && layoutFromName != CameraView.REAR) {
            IntPair frameSizeFor = CameraGeometry.frameSizeFor(CameraSide.LEFT, optJSONObject.optInt("width"), optJSONObject.optInt("height"), layoutFromName);
            if (frameSizeFor.first > 0 && frameSizeFor.second > 0) {
                return frameSizeFor;
            }
        }
        return null;
    }
}
