// Minified name for the iterator of kotlin.collections.ReversedListReadOnly, as the first commit
// calls it; field c is the source's ListIterator that it walks backwards.
package e0;

import java.util.ListIterator;

public final class a0_2<E> extends app.strike.ReverseIterator<E> {
    public final ListIterator<E> c;

    public a0_2(ListIterator<E> delegate, int size) {
        super(delegate, size);
        this.c = delegate;
    }
}
