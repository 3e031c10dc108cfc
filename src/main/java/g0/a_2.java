// Minified name for the comparator kotlin.comparisons.compareBy(vararg selectors) returns, as the first commit
// constructs it: compares by each selector's value in turn; hands on to the real function.
package g0;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class a_2<T> implements Comparator<T> {
    private final Comparator<T> comparator;

    @SafeVarargs
    public a_2(Function1<? super T, ? extends Comparable<?>>... selectors) {
        this.comparator = ComparisonsKt.compareBy(selectors);
    }

    @Override
    public int compare(T a, T b) {
        return comparator.compare(a, b);
    }
}
