// Renamed kotlin.collections.EmptySet, as the first commit calls it.
package app.strike;

import java.util.Set;

public final class EmptySets {
    public static final Set EMPTY = e0.x_2.b;

    private EmptySets() {
    }
}
