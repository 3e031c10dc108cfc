/*
 * Turns a form's JSON text into labelled report lines and into a reduced JSON object, letting
 * through only values from the fixed lists held here. summaryLines and toCleanJson each parse the
 * text on their own and apply the same model, year and market checks. Both read symptoms through
 * symptomKeys, and summaryLines also uses joinLabels to turn keys into labels in list order.
 * Unparsable or blank input gives e0.v_2.b_3 from summaryLines and an empty object from
 * toCleanJson instead of an error.
 */
package app.report;

import app.strike2.CommonUtils;
import app.text.Strings;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates and formats the forms' JSON: only known models, years, markets,
 * symptoms and apps get through. Pure: no Android types, only org.json.
 */
public abstract class SubmissionParser {
    public static final u0.c_2 VALID_YEARS = new u0.c_2(2018, 2040, 1);
    /**
     * One match covers a whole run such as "\r\n". U+2028 and U+2029 are listed because \p{Cntrl}
     * leaves them out.
     */
    public static final x0.i_2 CONTROL_CHARS = new x0.i_2("[\\p{Cntrl}\u2028\u2029]+");
    /**
     * Only these exact strings pass; "other" is accepted and summaryLines shows it as "Other / not
     * sure".
     */
    public static final Set MODELS = e0.f0_2.g(new String[]{"Atto 1", "Atto 2", "Atto 3",
                    "Atto 3 EVO", "Dolphin", "Dolphin Mini", "Dolphin Surf", "Seagull", "Seal",
                    "Seal 5", "Seal 6", "Seal U", "Sealion 5", "Sealion 6", "Sealion 7",
                    "Sealion 8", "Han", "Tang", "Song Plus", "Qin L", "Qin Plus", "Yuan Plus",
                    "M6", "eMax 7", "e6", "Shark 6", "other"});
    /**
     * Accepted market codes; summaryLines shows "other" as "Other".
     */
    public static final Set MARKETS = e0.f0_2.g(new String[]{"AE", "AR", "AT", "AU", "AZ",
                    "BD", "BE", "BG", "BH", "BR", "CA", "CH", "CL", "CN", "CO", "CR", "CY",
                    "CZ", "DE", "DK", "DO", "EC", "EE", "EG", "ES", "FI", "FR", "GB", "GE",
                    "GR", "HK", "HR", "HU", "ID", "IE", "IL", "IN", "IS", "IT", "JO", "JP",
                    "KH", "KR", "KW", "KZ", "LK", "LT", "LU", "LV", "MA", "MO", "MT", "MX",
                    "MY", "NL", "NO", "NP", "NZ", "OM", "PE", "PH", "PK", "PL", "PT", "QA",
                    "RO", "RS", "SA", "SE", "SG", "SI", "SK", "TH", "TR", "TW", "UA", "UY",
                    "UZ", "VN", "ZA", "other"});
    /**
     * Maps each key to its display label. joinLabels walks this map, so labels come out in this
     * order whatever the order in the submitted array.
     */
    public static final LinkedHashMap SYMPTOM_LABELS = e0.z_2.m(
                    new Pair("360-black", "Car's 360 camera is black"),
                    new Pair("screens-black", "Screens are black"),
                    new Pair("logo", "Stuck on the logo"),
                    new Pair("offline", "Offline on the phone"),
                    new Pair("no-clips", "No clips recorded"),
                    new Pair("battery-drain", "Battery drain"),
                    new Pair("other", "Other"));
    /**
     * Declared as Object; summaryLines casts it to Map, and a lastSeen value not among these four
     * keys adds no line.
     */
    public static final Object LAST_SEEN_LABELS = e0.z_2.p(new Pair("now", "Now"),
                    new Pair("hour", "Within 1 h"),
                    new Pair("today", "Today"),
                    new Pair("earlier", "Yesterday or earlier"));
    /**
     * Plays the same role as SYMPTOM_LABELS, for the otherApps array.
     */
    public static final LinkedHashMap APP_LABELS = e0.z_2.m(
                    new Pair("overdrive", "Overdrive"),
                    new Pair("dasharc", "DashArc"),
                    new Pair("yoldas", "Yoldas"),
                    new Pair("otto", "Otto+"),
                    new Pair("other", "Other"));

    /**
     * Keeps the label entries whose key appears in the array, in the label map's order, so unknown
     * keys and duplicates drop out. With ["logo", "360-black", "logo", "x"] and SYMPTOM_LABELS,
     * the kept labels are "Car's 360 camera is black" then "Stuck on the logo". An empty result is
     * returned as null so callers skip the field.
     */
    public static final String joinLabels(JSONArray present, LinkedHashMap linkedHashMap) {
        Set set = symptomKeys(present);
        LinkedHashMap linkedHashMap1 = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            if (set.contains((String) entry.getKey())){
                linkedHashMap1.put(entry.getKey(), entry.getValue());
            }
        }
        String string = e0.m_2.T((Iterable) linkedHashMap1.values(), ", ", null, null, null, 62);
        return (string.length() == 0) ? null : string;
    }

    public static final Set symptomKeys(JSONArray present) {
        // A missing array counts as no keys.
        if (present == null) return e0.x_2.b;
        Iterable iterable = CommonUtils.intRangeUntil(0, present.length());
        HashSet set = new HashSet();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            // optString turns non-string elements into text, so a number 5 becomes "5" and matches
            // no key; the HashSet drops repeats.
            set.add(present.optString(((u0.b_2) iterator).nextInt()));
        }
        return set;
    }

    public static final List summaryLines(String summary) {
        JSONObject json = null;
        if (summary != null && !x0.l_2.N(summary)) {
            try {
                json = new JSONObject(summary);
            } catch (JSONException ignored) { }
        }
        // Bad JSON is swallowed, and the caller gets no lines rather than an error.
        if (json == null) return e0.v_2.b_3;
        ArrayList out = new ArrayList();

        // optString gives "" for a missing key, and "" is not among the models, so an absent model
        // adds no line.
        String model = json.optString("model");
        if (MODELS.contains(model)) {
            if (model != null) {
                Strings.addField("Model", model.equals("other") ? "Other / not sure" : model, out);
            }
        } else
            model = null;

        String yearText = json.optString("year");
        Intrinsics.checkNotNullExpressionValue(yearText, "optString(...)");
        // optString also turns a numeric year into text, so a number and the same year written as
        // a string both reach the parse.
        Number year = x0.s_2.r(yearText);
        if (year != null) {
            int i = year.intValue();
            u0.a_2 validYears = SubmissionParser.VALID_YEARS;
            // The year is dropped when it is above validYears.c or below validYears.b.
            if (i > validYears.c || validYears.b > i)
                year = null;
            if (year != null) {
                Strings.addField("Model year", String.valueOf(year.intValue()), out);
            }
        }

        String market = json.optString("market");
        if (!MARKETS.contains(market)) {
            market = null;
        }
        if (market != null) {
            Strings.addField("Market", market.equals("other") ? "Other" : market, out);
        }
        String toString = joinLabels(json.optJSONArray("symptoms"), SubmissionParser.SYMPTOM_LABELS);
        if (toString != null) {
            Strings.addField("What happens", toString, out);
        }
        String lastSeen = json.optString("lastSeen");
        // Only the four known keys map to a label; any other value, including a missing one, gives
        // null.
        String field = (String) ((Map) LAST_SEEN_LABELS).get(lastSeen);
        if (field != null) {
            Strings.addField("Last happened", field, out);
        }
        String host = joinLabels(json.optJSONArray("otherApps"), SubmissionParser.APP_LABELS);
        if (host != null) {
            Strings.addField("Other dashcam or ADB apps", host, out);
        }

        // The one free-text field. Runs of control characters go to CONTROL_CHARS.f with a single
        // space before the later steps, and a line is added only when the result is non-empty.
        String compact = json.optString("problem");
        Intrinsics.checkNotNullExpressionValue(compact, "optString(...)");
        String pathPart = x0.l_2.m0(300, x0.l_2.n0(CONTROL_CHARS.f(compact, " ")).toString());
        if (pathPart.length() > 0) {
            Strings.addField("What's not working", pathPart, out);
        }
        return out;
    }

    public static final JSONObject toCleanJson(String summary) throws JSONException {
        // Applies the same checks as summaryLines, but keeps raw keys instead of labels.
        JSONObject clean = new JSONObject();
        JSONObject json = null;
        if (summary != null && !x0.l_2.N(summary)) {
            try {
                json = new JSONObject(summary);
            } catch (JSONException ignored) { }
        }
        if (json != null) {
            String model = json.optString("model");
            if (MODELS.contains(model)) {
                if (model != null) {
                    clean.put("model", model);
                }
            } else
                model = null;

            String yearText = json.optString("year");
            Intrinsics.checkNotNullExpressionValue(yearText, "optString(...)");
            Number year = x0.s_2.r(yearText);
            if (year != null) {
                int i = year.intValue();
                u0.a_2 validYears = SubmissionParser.VALID_YEARS;
                if (i > validYears.c || validYears.b > i)
                    year = null;
                if (year != null) {
                    // The year is stored as a string, not a number.
                    clean.put("year", String.valueOf(year.intValue()));
                }
            }

            String market = json.optString("market");
            if (!MARKETS.contains(market)) {
                market = null;
            }
            if (market != null) {
                clean.put("market", market);
            }
            // Symptoms are written under "problems", in SYMPTOM_LABELS order; unknown keys are
            // dropped, and the key is left out when none remain. lastSeen, otherApps and problem
            // are not copied into the result.
            Set keys = symptomKeys(json.optJSONArray("symptoms"));
            Set symptomKeys = SubmissionParser.SYMPTOM_LABELS.keySet();
            Intrinsics.checkNotNullExpressionValue(symptomKeys, "<get-keys>(...)");
            ArrayList present = new ArrayList();
            for (Object o : symptomKeys) {
                Object key;
                if (keys.contains((String) (key = o))) {
                    present.add(key);
                }
            }
            if (!present.isEmpty()) {
                clean.put("problems", new JSONArray(present));
            }
        }
        return clean;
    }
}
