/*
 * Turns recording settings into a load score from 0 to 100, with a light, medium or heavy level
 * and a list of per-setting point costs, and writes that result out as JSON. scoreSettings looks
 * each setting up in the static point tables, scales the points by a chip factor and sorts the
 * costs that remain. toJson serialises the RecordingStats that scoreSettings returns.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.diagnostics.SortComparator;
import app.dispatch.RouteDispatcher;

import app.strike2.NetUtils;
import app.strike2.RecordingSettings;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

// Load score for the recording settings, scaled by the chip.
public abstract class ScoreCalculator {

    // Points per setting value; values missing from a table count as 0.
    public static final Object resolution = MapsKt.mapOf(new Pair<>("full", 12), new Pair<>("reduced", 4));
    /**
     * Keyed by frame rate as a string, so a setting with no entry, such as "24", scores 0.
     */
    public static final Object frameRate = MapsKt.mapOf(new Pair<>("10", 2), new Pair<>("15", 5), new Pair<>("20", 8), new Pair<>("25", 11), new Pair<>("30", 14));
    public static final Object lens = MapsKt.mapOf(new Pair<>("none", 0), new Pair<>("light", 13), new Pair<>("medium", 15), new Pair<>("strong", 17));
    public static final Object codecCost = MapsKt.mapOf(new Pair<>("h264", 2), new Pair<>("h265", 4));
    public static final Object qualityCost = MapsKt.mapOf(new Pair<>("economy", 0), new Pair<>("standard", 1), new Pair<>("high", 2), new Pair<>("premium", 3), new Pair<>("max", 4));

    /**
     * Each cost becomes an object in list order, with id from its subject, value from the setting
     * value and points from its amount, next to score, level and chipFactor.
     */
    public static final JSONObject toJson(RecordingStats stats) throws JSONException {
        JSONArray array = new JSONArray();
        for (KeyValue cost : (List<KeyValue>) stats.costs) {
            array.put(new JSONObject().put("id", cost.subject).put("value", cost.cost).put("points", cost.amount));
        }
        JSONObject object = new JSONObject().put("score", stats.score).put("level", stats.level).put("costs", array)
                .put("chipFactor", stats.chipFactor);
        return object;
    }

    /*
    Continuous or driving mode adds points for each recording setting, audio and a centre turn signal;
    remote adds its own points. Every cost is scaled by the chip factor, the total is capped at 100 and
    mapped to a level: below 35 light, below 65 medium, else heavy. Costs that round to 0 are dropped.
    */
    public static RecordingStats scoreSettings(RecordingSettings s, String chip) {
        double chipMultiplier;
        List<KeyValue> costs = new ArrayList<>();
        // Only these two modes score the table lookups, audio and turn signal. Any other mode
        // skips straight to the remote check.
        if (Intrinsics.areEqual(s.mode, "continuous") || Intrinsics.areEqual(s.mode, "driving")) {
            costs.add(new KeyValue(20, "recording", s.mode));
            // A setting value missing from the table returns null, and the next line turns that
            // into 0 points.
            Integer score = (Integer) ((Map<?, ?>) resolution).get(s.resolution);
            int resolutionValue = score != null ? score : 0;
            costs.add(new KeyValue(resolutionValue, "resolution", s.resolution));
            String frameRateSetting = (String) s.frameRate;
            Integer score2 = (Integer) ((Map<?, ?>) frameRate).get(frameRateSetting);
            int frameRateValue = score2 != null ? score2 : 0;
            costs.add(new KeyValue(frameRateValue, "frameRate", frameRateSetting));
            String lensSetting = (String) s.lens;
            Integer score3 = (Integer) ((Map<?, ?>) lens).get(lensSetting);
            int lensValue = score3 != null ? score3 : 0;
            costs.add(new KeyValue(lensValue, "lens", lensSetting));
            String codecSetting = (String) s.codec;
            Integer score4 = (Integer) ((Map<?, ?>) codecCost).get(codecSetting);
            int codecValue = score4 != null ? score4 : 0;
            costs.add(new KeyValue(codecValue, "codec", codecSetting));
            String qualitySetting = (String) s.quality;
            Integer score5 = (Integer) ((Map<?, ?>) qualityCost).get(qualitySetting);
            int qualityValue = score5 != null ? score5 : 0;
            costs.add(new KeyValue(qualityValue, "quality", qualitySetting));
            if (s.audio) {
                costs.add(new KeyValue(8, "audio", "on"));
            }
            // turnSignal must be non-null in these modes, because equals is called on it directly.
            if (((String) s.turnSignal).equals("centre")) {
                costs.add(new KeyValue(5, "turnSignal", "centre"));
            }
        }
        // Counted in every mode, so with remote on, a mode other than continuous or driving scores
        // 3 before scaling.
        if (s.remote) {
            costs.add(new KeyValue(3, "remote", "on"));
        }
        // A null chip throws here, as in any String switch. Unknown chips keep the full factor
        // 1.0.
        switch (chip) {
            case "dilink4":
                chipMultiplier = 0.85;
                break;
            case "dilink100":
                chipMultiplier = 0.85;
                break;
            case "dilink5":
                chipMultiplier = 0.6;
                break;
            default:
                chipMultiplier = 1.0;
                break;
        }
        double chipFactor = chipMultiplier;
        int sum = 0;
        for (KeyValue keyValue : costs) {
            sum += keyValue.amount;
        }
        // For example, continuous mode with full, "30", medium lens, h264, standard and audio sums
        // to 20+12+14+15+2+1+8 = 72. On dilink5 that is 72 × 0.6 = 43.2, rounded by
        // NetUtils.roundToInt, which stays under 65 and so maps to medium.
        int totalScore = Math.min(100, NetUtils.roundToInt(sum * chipFactor));
        List<KeyValue> scaledCosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(costs, 10));
        for (KeyValue it : costs) {
            String featureName = it.subject;
            String mode = it.cost;
            // Each cost is rounded on its own, so the listed points need not add up to the total,
            // which was rounded once from the unrounded sum.
            int adjustedWeight = NetUtils.roundToInt(it.amount * chipFactor);
            scaledCosts.add(new KeyValue(adjustedWeight, featureName, mode));
        }
        List<KeyValue> positiveCosts = new ArrayList<>();
        for (KeyValue it : scaledCosts) {
            // Zero-point entries, such as lens none, and costs that round to 0 after scaling are
            // removed here. With nothing left, the list is empty.
            if (it.amount > 0) {
                positiveCosts.add(it);
            }
        }
        List sortedCosts = CollectionsKt.sortedWith(positiveCosts, new SortComparator(18));
        RecordingStats stats = new RecordingStats(totalScore, totalScore < 35 ? "light" : totalScore < 65 ? "medium" : "heavy", sortedCosts, chipFactor);
        return stats;
    }

    // Reads a string setting through the dispatcher, falling back to the setting's default.
    public static final String cachedString(RouteDispatcher dispatcher, String key) {
        // The fallback comes from app.storage.RecordingSettings, a different class from the
        // imported RecordingSettings used for scoring. The result is cast to String.
        return (String) dispatcher.invoke(key, app.storage.RecordingSettings.defaultValue(key));
    }
}
