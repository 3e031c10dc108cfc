// Minified name for an R8 merge of small stdlib helpers, as the first commit calls it: e is
// Closeable.closeFinally (use { }), g is coerceIn, q is until.
package t;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;

public final class m2 {
    private m2() {
    }

    /** closeFinally */
    public static void e(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    /** coerceIn */
    public static double g(double value, double minimum, double maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    /** until: first to last - 1, empty when last is Int.MIN_VALUE */
    public static u0.c_2 q(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new u0.c_2(1, 0, 1);
        }
        return new u0.c_2(from, to - 1, 1);
    }
}
