// Minified name for kotlin.math.MathKt, as the first commit calls it; k is roundToInt.
package t;

import kotlin.math.MathKt;

public final class m_2 {
    private m_2() {
    }

    /** roundToInt */
    public static int k(double value) {
        return MathKt.roundToInt(value);
    }
}
