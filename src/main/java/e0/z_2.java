// Minified name for kotlin.collections.MapsKt, as the first commit calls it; each member hands on to
// the real function. R8 also moved two app helpers here: the duration formatter (z) and the JSON
// message parser (s).
package e0;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class z_2 {
    private z_2() {
    }

    /** toMap(Iterable of pairs) */
    public static <K, V> Map<K, V> C(Iterable<?> pairs) {
        List<Pair<K, V>> list = new ArrayList<>();
        for (Object pair : pairs) {
            list.add(pair(pair));
        }
        return MapsKt.toMap(list);
    }

    /** toSingletonMap */
    public static <K, V> Map<K, V> E(Map<? extends K, ? extends V> map) {
        return MapsKt.toSingletonMap(map);
    }

    /** getValue */
    public static <K, V> V h(Map<K, ? extends V> map, K key) {
        return MapsKt.getValue(map, key);
    }

    /** linkedMapOf(vararg pairs) */
    public static <K, V> LinkedHashMap<K, V> m(Object... pairs) {
        return MapsKt.linkedMapOf(pairs(pairs));
    }

    /** mapCapacity */
    public static int n(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapOf(pair) */
    public static <K, V> Map<K, V> o(Object pair) {
        return MapsKt.mapOf(z_2.<K, V>pair(pair));
    }

    /** mapOf(vararg pairs) */
    public static <K, V> Map<K, V> p(Object... pairs) {
        return MapsKt.mapOf(pairs(pairs));
    }

    /** The app's message parser: UTF-8 JSON object text, or null when it is not one. */
    public static JSONObject s(byte[] bytes) {
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * The app's duration formatter, from milliseconds, to the second: "45 s", "3 min 20 s",
     * "2 h 5 min", and "1 d 3 h" from a day on.
     */
    public static String z(long millis) {
        long seconds = millis / 1000;
        if (seconds < 60) {
            return seconds + " s";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " min " + (seconds % 60) + " s";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + " h " + (minutes % 60) + " min";
        }
        return (hours / 24) + " d " + (hours % 24) + " h";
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
