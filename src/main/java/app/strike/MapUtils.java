// Renamed kotlin.collections.MapsKt, as the first commit calls it; each map member hands on to the
// real function. R8 also moved app helpers here: the duration formatter, the JSON message parser,
// the release version comparison, JSON merging and the boot id reader.
package app.strike;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapUtils {
    private MapUtils() {
    }

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapCapacity */
    public static int capacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapOf(vararg pairs), kept in insertion order */
    public static <K, V> LinkedHashMap<K, V> mapOf(Object... pairs) {
        return MapsKt.linkedMapOf(pairs(pairs));
    }

    /** mapOf(pair) */
    public static <K, V> Map<K, V> singletonMap(Object pair) {
        return MapsKt.mapOf(MapUtils.<K, V>pair(pair));
    }

    /** toMap(Iterable of pairs) */
    public static <K, V> Map<K, V> toMap(Iterable<?> pairs) {
        List<Pair<K, V>> list = new ArrayList<>();
        for (Object pair : pairs) {
            list.add(pair(pair));
        }
        return MapsKt.toMap(list);
    }

    public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
        return MapsKt.getValue(map, key);
    }

    /** getValue */
    public static <K, V> V get(Map<K, ? extends V> map, K key) {
        return MapsKt.getValue(map, key);
    }

    /** The app's duration formatter (milliseconds). */
    public static String formatDuration(long millis) {
        return e0.z_2.z(millis);
    }

    /** okhttp's TaskLoggerKt.log: one FINE line of a task runner (app.net.TaskExecutor) about a task. */
    public static void log(app.net.Task task, app.net.TaskQueue queue, String message) {
        java.util.logging.Logger.getLogger("app.net.TaskExecutor").fine(queue.queue + " " + String.format("%-22s", message) + ": " + task.name);
    }

    /** The app's message parser: UTF-8 JSON object text, or null when it is not one. */
    public static JSONObject parseObject(byte[] bytes) {
        return e0.z_2.s(bytes);
    }

    /**
     * The app's release version order: dotted parts compared one by one, as numbers where both
     * are numbers; a leading "v" is ignored and missing parts count as 0, so "1.2" equals "v1.2.0"
     * and "1.10" is after "1.9".
     */
    public static int compareVersions(String a, String b) {
        String[] left = versionParts(a);
        String[] right = versionParts(b);
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            String l = i < left.length ? left[i] : "0";
            String r = i < right.length ? right[i] : "0";
            int order;
            if (isNumber(l) && isNumber(r)) {
                order = new java.math.BigInteger(l).compareTo(new java.math.BigInteger(r));
            } else {
                order = l.compareTo(r);
            }
            if (order != 0) {
                return Integer.signum(order);
            }
        }
        return 0;
    }

    /** The release version order (compareVersions). */
    public static int compareValues(String a, String b) {
        return compareVersions(a, b);
    }

    /** Copies every key of source into target, replacing what target had under it. */
    public static JSONObject putAll(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
        return target;
    }

    /**
     * The storage state a client checks its expectations against: the active location, whether
     * it is mounted, and the storage revision.
     */
    public static app.bridge.HttpResponse storageResponse(app.vehicle.LruStore status, String location) {
        try {
            JSONObject json = new JSONObject().put("location", location).put("mounted", ((Map) status.store).get(location) != null)
                    .put("storageRevision", status.timestamp);
            return new app.bridge.HttpResponse(200, "application/json", json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), null, null, 24);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RecordingSupport.baseStatus, the head of a camera's clip or event listing. */
    public static JSONObject cameraJson(boolean hasStore, String location, long revision, int held) throws JSONException {
        return app.support.RecordingSupport.baseStatus(hasStore, location, revision, held);
    }

    /** RecordingSupport.clipMissing, the answer for a clip no store holds. */
    public static app.bridge.HttpResponse fallbackResponse(app.vehicle.LruStore status, String location) {
        return app.support.RecordingSupport.clipMissing(status, location);
    }

    /** An event store with the folder it lists. */
    public static app.report.FileRecord recordFor(app.events.EventStore store, File dir) {
        return new app.report.FileRecord(store, dir);
    }

    /** This boot's id from the kernel, or null when it cannot be read. */
    public static String readBootId() {
        try {
            String id = new String(java.nio.file.Files.readAllBytes(new File("/proc/sys/kernel/random/boot_id").toPath()), java.nio.charset.StandardCharsets.UTF_8).trim();
            return id.isEmpty() ? null : id;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Merges a store's clips with those held on a second store (the phone's): a name on both is
     * taken from the first. Gives the names taken from the second (first) and the merged list,
     * newest first by the clip time, then by name (second).
     */
    public static <T> app.vehicle.LayerController combine(List<? extends T> primary, List<? extends T> held,
            kotlin.jvm.functions.Function1<? super T, ?> nameOf, kotlin.jvm.functions.Function1<? super T, ?> timeOf) {
        java.util.HashSet<Object> names = new java.util.HashSet<>();
        ArrayList<T> merged = new ArrayList<>(primary.size() + held.size());
        for (T item : primary) {
            if (names.add(nameOf.invoke(item))) {
                merged.add(item);
            }
        }
        java.util.LinkedHashSet<Object> heldNames = new java.util.LinkedHashSet<>();
        for (T item : held) {
            Object name = nameOf.invoke(item);
            if (names.add(name)) {
                heldNames.add(name);
                merged.add(item);
            }
        }
        merged.sort((a, b) -> {
            int order = Long.compare(((Number) timeOf.invoke(b)).longValue(), ((Number) timeOf.invoke(a)).longValue());
            return order != 0 ? order : String.valueOf(nameOf.invoke(b)).compareTo(String.valueOf(nameOf.invoke(a)));
        });
        return new app.vehicle.LayerController(heldNames, merged);
    }

    /** combine */
    public static <T> app.vehicle.LayerController mergeLists(List<? extends T> primary, List<? extends T> held,
            kotlin.jvm.functions.Function1<? super T, ?> nameOf, kotlin.jvm.functions.Function1<? super T, ?> timeOf) {
        return combine(primary, held, nameOf, timeOf);
    }

    /** An event's deterrent spans from its sidecar JSON; none without one. */
    public static java.util.Collection<app.events.DeterrentSpan> deterrentsOf(JSONObject json) {
        return json == null ? new ArrayList<>() : jsonToMap(json).values();
    }

    /** The "deterrents" array of a sidecar JSON by start time, in stored order; entries without a start are skipped. */
    public static LinkedHashMap<Long, app.events.DeterrentSpan> jsonToMap(JSONObject json) {
        LinkedHashMap<Long, app.events.DeterrentSpan> spans = new LinkedHashMap<>();
        org.json.JSONArray array = json.optJSONArray("deterrents");
        if (array == null) {
            return spans;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject span = array.optJSONObject(i);
            if (span != null && span.has("startMs")) {
                long start = span.optLong("startMs");
                spans.put(start, new app.events.DeterrentSpan(start, span.has("endMs") ? Long.valueOf(span.optLong("endMs")) : null));
            }
        }
        return spans;
    }

    /**
     * The stored spans brought up to the event's own: each of the event's spans replaces the
     * stored one with its start, except that an end already stored is not lost to an open span.
     */
    public static java.util.Collection<app.events.DeterrentSpan> filterBy(LinkedHashMap<Long, app.events.DeterrentSpan> stored, List<?> spans) {
        for (Object item : spans) {
            app.events.DeterrentSpan span = (app.events.DeterrentSpan) item;
            app.events.DeterrentSpan known = stored.get(span.startMs);
            if (known == null || span.endMs != null || known.endMs == null) {
                stored.put(span.startMs, span);
            }
        }
        return stored.values();
    }

    /** toMutableList */
    public static <T> ArrayList<T> toList(java.util.Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    /** Deterrent spans as the sidecar stores them; an open span has no end. */
    public static org.json.JSONArray toJson(List<?> spans) {
        org.json.JSONArray array = new org.json.JSONArray();
        try {
            for (Object item : spans) {
                app.events.DeterrentSpan span = (app.events.DeterrentSpan) item;
                JSONObject json = new JSONObject().put("startMs", span.startMs);
                if (span.endMs != null) {
                    json.put("endMs", span.endMs.longValue());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array;
    }

    private static String[] versionParts(String version) {
        String v = version.trim();
        if (v.startsWith("v") || v.startsWith("V")) {
            v = v.substring(1);
        }
        return v.isEmpty() ? new String[0] : v.split("[.-]");
    }

    private static boolean isNumber(String part) {
        if (part.isEmpty()) {
            return false;
        }
        for (int i = 0; i < part.length(); i++) {
            if (!Character.isDigit(part.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Pair<K, V>[] pairs(Object[] pairs) {
        Pair<K, V>[] result = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            result[i] = pair(pairs[i]);
        }
        return result;
    }

    // The first commit builds pairs under several names of kotlin.Pair.
    @SuppressWarnings("unchecked")
    private static <K, V> Pair<K, V> pair(Object pair) {
        if (pair instanceof Pair) {
            return (Pair<K, V>) pair;
        }
        if (pair instanceof app.lang.Pair) {
            app.lang.Pair<K, V> p = (app.lang.Pair<K, V>) pair;
            return new Pair<>(p.first, p.second);
        }
        if (pair instanceof app.lang.ValuePair) {
            app.lang.ValuePair<K, V> p = (app.lang.ValuePair<K, V>) pair;
            return new Pair<>(p.first, p.second);
        }
        if (pair instanceof app.pairs.ValuePair) {
            app.pairs.ValuePair<K, V> p = (app.pairs.ValuePair<K, V>) pair;
            return new Pair<>(p.b, p.c);
        }
        throw new IllegalArgumentException("not a pair: " + pair);
    }
}
