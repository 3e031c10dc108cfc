// Minified name for kotlin.collections.Grouping, as the first commit implements it; a(x) is keyOf, b() is sourceIterator.
package e0;

import java.util.Iterator;

import kotlin.collections.Grouping;

public interface y_2<T, K> extends Grouping<T, K> {
    K a(T element);

    Iterator<T> b();

    @Override
    default K keyOf(T element) {
        return a(element);
    }

    @Override
    default Iterator<T> sourceIterator() {
        return b();
    }
}
