// Renamed kotlin.collections.EmptyList, as the first commit calls it; every field is the one instance.
package app.strike;

import java.util.List;

public final class EmptyLists {
    public static final List EMPTY = e0.v_2.b_3;
    public static final List INSTANCE = EMPTY;
    public static final List empty = EMPTY;
    public static final List items = EMPTY;

    private EmptyLists() {
    }
}
