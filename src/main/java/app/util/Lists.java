// Readable name for kotlin.collections.CollectionsKt (JVM part), as the first commit calls it; hands on to the real class.
package app.util;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class Lists {
    private Lists() {
    }

    public static <T> List<T> singletonList(T element) {
        return CollectionsKt.listOf(element);
    }
}
