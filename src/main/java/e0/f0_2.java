// Minified name for kotlin.collections.SetsKt, as the first commit calls it; g is setOf. R8 also
// moved the app's getprop helper here (j).
package e0;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class f0_2 {
    private f0_2() {
    }

    /** setOf(vararg) */
    @SafeVarargs
    public static <T> Set<T> g(T... elements) {
        return SetsKt.setOf(elements);
    }

    /** The app's getprop helper: the system property's value, or null when it is unset, empty or unreadable. */
    public static String j(String name) {
        String value;
        try {
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
        } catch (ReflectiveOperationException unused) {
            value = null;
        }
        if (value == null || value.length() == 0) {
            return null;
        }
        return value;
    }
}
