// Renamed kotlin.jvm.internal.Intrinsics (areEqual as equal), as the first commit calls it; hands on to the real function.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    private Checks() {
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
