/*
 * Wraps one LinkedHashMap in a one-argument function whose behaviour the variant selects.
 */
package app.storage;

import app.report.ReportSection;

import java.util.LinkedHashMap;

/** Variant 0 tests that a key is absent from the map; any other adds the "Platform evidence" section. */
public final class EvidenceFunction implements q0.l_2 {
    public final int variant;
    public final LinkedHashMap map;

    public EvidenceFunction(LinkedHashMap map, int variant) {
        this.variant = variant;
        this.map = map;
    }

    @Override
    public final Object d(Object input) {
        switch (this.variant) {
            case 0:
                String str = (String) input;
                LinkedHashMap linkedHashMap = this.map;
                // Returns a Boolean for a string key: true when the key is absent and false once
                // the map holds it.
                return Boolean.valueOf(!linkedHashMap.containsKey(str));
            default:
                ReportSection container = (ReportSection) input;
                LinkedHashMap linkedHashMap2 = this.map;
                // Only the default branch reaches runGuarded; both branches then return d0.g_2.a
                // or the Boolean.
                container.runGuarded("Platform evidence", d0.g_2.a, new DispatchTask(container, linkedHashMap2, 8));
                break;
        }
        return d0.g_2.a;
    }
}
