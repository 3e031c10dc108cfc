// Renamed kotlin.collections.EmptyMap (not public there), as the first commit calls it.
package app.strike;

import java.util.Map;

public final class EmptyMap {
    public static final Map INSTANCE = e0.w_2.b;

    private EmptyMap() {
    }
}
