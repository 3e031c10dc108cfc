/*
 * Implements a two-way callback whose behaviour depends on kind. Kind 0 takes a report section
 * and, through the section's guarded runner, runs an "Encoders" step over the "camera" object of
 * the root JSON. Any other kind null-checks its string argument and then returns the stored root.
 */
package app.report;

import kotlin.Unit;
import app.call.Mapper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class CameraConfigSection implements Mapper {
    public final int kind;
    public final JSONObject root;

    public CameraConfigSection(JSONObject jSONObject, int i) {
        this.kind = i;
        this.root = jSONObject;
    }

    @Override
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                ReportSection localeStub = (ReportSection) obj;
                Intrinsics.checkNotNullParameter(localeStub, "$this$section");
                JSONObject jSONObject = this.root;
                // A null root gives a null camera object here instead of failing, and that null is
                // passed on to the report step.
                JSONObject jSONObject2 = jSONObject != null ? jSONObject.optJSONObject("camera") : null;
                RecorderStatusReport localeStub2 = new RecorderStatusReport(localeStub, jSONObject2, 0);
                Unit unit = Unit.INSTANCE;
                localeStub.runGuarded("Encoders", unit, localeStub2);
                return unit;
            default:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return this.root;
        }
    }
}
