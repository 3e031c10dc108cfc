// Renamed kotlin.collections.EmptyMap, as the first commit calls it.
package app.strike;

import java.util.Map;

public final class EmptyMaps {
    public static final Map EMPTY = e0.w_2.b;
    public static final Map INSTANCE = EMPTY;

    private EmptyMaps() {
    }
}
