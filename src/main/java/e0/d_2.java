// Minified name for kotlin.jvm.internal.ArrayIterator, as the first commit calls it; hands on to the real iterator.
package e0;

import java.util.Iterator;

import kotlin.jvm.internal.ArrayIteratorKt;

public final class d_2<T> implements Iterator<T> {
    private final Iterator<T> delegate;

    public d_2(T[] array) {
        this.delegate = ArrayIteratorKt.iterator(array);
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public T next() {
        return delegate.next();
    }
}
