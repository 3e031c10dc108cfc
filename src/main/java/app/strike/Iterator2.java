// Renamed kotlin.collections.AbstractList.IteratorImpl, as the first commit's ReadOnlyList uses it.
package app.strike;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class Iterator2 implements Iterator {
    public final List list;
    public int index;

    public Iterator2(List list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
