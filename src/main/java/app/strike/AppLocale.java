// Renamed kotlin.collections.EmptyMap, as the first commit passes it for "no arguments" to translate.
package app.strike;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class AppLocale extends AbstractMap<Object, Object> implements Serializable {
    public static final AppLocale EMPTY = new AppLocale();
    public static final AppLocale DEFAULT = EMPTY;

    private AppLocale() {
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return MapsKt.emptyMap().entrySet();
    }

    @Override
    public String toString() {
        return "{}";
    }
}
