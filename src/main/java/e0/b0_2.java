// Minified name for kotlin.collections.ReversedListReadOnly (the result of asReversed), as the
// first commit calls it; its iterator is an e0.a0_2 walking the source backwards.
package e0;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class b0_2<E> extends c0_2<E> {
    public b0_2(List<? extends E> source) {
        super(source);
    }

    @Override
    public E get(int index) {
        int size = source.size();
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + (size - 1) + "].");
        }
        return source.get(size - 1 - index);
    }

    @Override
    public Iterator<E> iterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<E> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        int size = source.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [0.." + size + "].");
        }
        @SuppressWarnings("unchecked")
        ListIterator<E> delegate = (ListIterator<E>) source.listIterator(size - index);
        return new a0_2<>(delegate, size);
    }
}
