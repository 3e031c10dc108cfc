// Minified name for an R8 merge of small stdlib helpers, as the first commit calls it: g is
// AutoCloseable.closeFinally (use { }), i is Grouping.eachCount.
package g1;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.Grouping;
import kotlin.collections.GroupingKt;
import kotlin.jdk7.AutoCloseableKt;

public final class m_2 {
    private m_2() {
    }

    /** closeFinally */
    public static void g(AutoCloseable closeable, Throwable cause) {
        AutoCloseableKt.closeFinally(closeable, cause);
    }

    /** eachCount, in first-seen key order */
    public static <T, K> Map<K, Integer> i(Grouping<T, ? extends K> grouping) {
        return GroupingKt.eachCountTo(grouping, new LinkedHashMap<K, Integer>());
    }
}
