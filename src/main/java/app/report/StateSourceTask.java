/*
 * Supplies one result from the owning service, chosen by index: 0 to 2 call lastSeen, 3 calls
 * rootTask, 4 calls diagnostics, 5 calls cameraStore and any other index calls prefs. Each result
 * is cast to the type that source gives (a JSONObject, String or Pair), so a different type throws
 * ClassCastException.
 */
package app.report;

import app.call.Supplier;
import app.lang.Pair;
import org.json.JSONObject;

public final class StateSourceTask implements Supplier {
    public final int index;
    public final StrikeReportService owner;

    public StateSourceTask(StrikeReportService strikeReportService, int i) {
        this.index = i;
        this.owner = strikeReportService;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.index) {
            case 0:
                return (JSONObject) this.owner.lastSeen.call();
            case 1:
                return (JSONObject) this.owner.lastSeen.call();
            case 2:
                return (JSONObject) this.owner.lastSeen.call();
            case 3:
                return (JSONObject) this.owner.rootTask.call();
            case 4:
                return (String) this.owner.diagnostics.call();
            case 5:
                return (String) this.owner.cameraStore.call();
            default:
                return (Pair) this.owner.prefs.call();
        }
    }
}
