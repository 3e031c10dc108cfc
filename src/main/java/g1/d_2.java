// Minified name for an R8 merge of small stdlib helpers, as the first commit calls it: f is
// compareValues, k is listOf(element), q is Reader.readText.
package g1;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.TextStreamsKt;

public final class d_2 {
    private d_2() {
    }

    /** compareValues */
    public static <T extends Comparable<?>> int f(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /** listOf(element) */
    public static <T> List<T> k(T element) {
        return CollectionsKt.listOf(element);
    }

    /** readText */
    public static String q(Reader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }
}
