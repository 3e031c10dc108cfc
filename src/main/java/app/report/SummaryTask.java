/*
 * Turns a JSONObject status snapshot, which may be null, into one line of report text. Mode 0
 * lists the recording state fields. Any other mode describes the camera profile setting, the
 * camera in use and whether a refused camera is skipped.
 */
package app.report;

import app.call.Supplier;
import app.device.SettingsStore;
import org.json.JSONObject;

public final class SummaryTask implements Supplier {
    public final int mode;
    public final JSONObject json;

    public SummaryTask(JSONObject jSONObject, int i) {
        this.mode = i;
        this.json = jSONObject;
    }

    @Override // app.call.Supplier
    public final Object get() {
        String str;
        switch (this.mode) {
            case 0:
                JSONObject jSONObject = this.json;
                if (jSONObject != null) {
                    // Missing keys follow the org.json defaults: opt gives null (printed as
                    // "null"), optString an empty string, optLong 0 and optBoolean false.
                    Object opt = jSONObject.opt("accOn");
                    Object opt2 = jSONObject.opt("writing");
                    String optString = jSONObject.optString("sentry");
                    long optLong = jSONObject.optLong("frames");
                    boolean optBoolean = jSONObject.optBoolean("clipsHeld");
                    boolean optBoolean2 = jSONObject.optBoolean("eventsHeld");
                    str = "car on " + opt + ", recording " + opt2 + ", surveillance " + optString + ", frames " + optLong + ", clips held on internal " + optBoolean + ", events held on internal " + optBoolean2;
                } else {
                    str = "not answering";
                }
                if (str != null) {
                    return str;
                }
                return "not answering";
            default:
                JSONObject jSONObject2 = this.json;
                String str2 = null;
                // A camera is named only when the snapshot has cameraId. With cameraId 1, layout
                // "grid" and the profile unset, the text is "profile auto, in use camera 1
                // (grid)", while a null snapshot gives "in use none".
                JSONObject jSONObject3 = (jSONObject2 == null || !jSONObject2.has("cameraId")) ? null : jSONObject2;
                if (jSONObject3 != null) {
                    str2 = "camera " + jSONObject3.optInt("cameraId") + " (" + jSONObject3.optString("cameraLayout") + ")";
                }
                JSONObject jSONObject4 = this.json;
                boolean z = false;
                if (jSONObject4 != null) {
                    // A null snapshot counts as not skipping a refused camera.
                    z = jSONObject4.optBoolean("cameraRefusedSkipped");
                }
                SettingsStore settingsStore = SettingsStore.INSTANCE;
                return "profile " + SettingsStore.getString("camera.profile", "auto") + ", in use " + (str2 == null ? "none" : str2) + (z ? ", a camera that refused is skipped" : "");
        }
    }
}
