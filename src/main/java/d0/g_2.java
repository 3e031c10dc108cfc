// Minified name for kotlin.Unit, as the first commit calls it; a is Unit.INSTANCE.
package d0;

import kotlin.Unit;

public final class g_2 {
    public static final Unit a = Unit.INSTANCE;

    private g_2() {
    }
}
