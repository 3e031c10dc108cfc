/*
 * Base for lists that refuse change: each positional mutator here throws
 * UnsupportedOperationException, while equals, hashCode, indexOf and lastIndexOf are computed only
 * by walking the iterators that iterator() and listIterator() return. subList returns a
 * ReadOnlySubList view over this list.
 */
package app.strike;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.functions.Intrinsics;

public abstract class ReadOnlyList extends AbstractReadOnlyCollection implements List {
    public ReadOnlyList() {}

    @Override // java.util.List
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Matches any List of the same size whose elements compare equal pair by pair under
     * Intrinsics.areEqual; the concrete List class does not matter. Because the sizes were checked
     * first, running out of own elements means the other iterator is spent too.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        Collection other = (Collection) o;
        if (size() == other.size()) {
            Iterator otherIterator = other.iterator();
            Iterator ownIterator = iterator();
            do {
                if (!ownIterator.hasNext()) {
                    return true;
                }
            } while (Intrinsics.areEqual(ownIterator.next(), otherIterator.next()));
        }
        return false;
    }

    /**
     * Follows the java.util.List hash rule so equal lists hash alike; for [1, 2] the hash is (1*31
     * + 1)*31 + 2 = 994, and a null element adds 0.
     */
    @Override
    public final int hashCode() {
        Iterator itIterator = iterator();
        int hash = 1;
        while (itIterator.hasNext()) {
            Object element = itIterator.next();
            hash = hash * 31 + (element != null ? element.hashCode() : 0);
        }
        return hash;
    }

    /**
     * Counts positions while iterating forward and returns the first match, or -1 when nothing
     * matches or the list is empty.
     */
    @Override // java.util.List
    public int indexOf(Object obj) {
        Iterator itIterator = iterator();
        int i = 0;
        while (itIterator.hasNext()) {
            if (Intrinsics.areEqual(itIterator.next(), obj)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override // app.strike.AbstractReadOnlyCollection, java.util.Collection, java.lang.Iterable
    public Iterator iterator() {
        return new Iterator2(this);
    }

    /**
     * Walks backward from the end; after previous() returns a match, nextIndex() is that element's
     * index, so for [a, b, a] and a the result is 2.
     */
    @Override // java.util.List
    public int lastIndexOf(Object obj) {
        ListIterator listIterator = listIterator(size());
        while (listIterator.hasPrevious()) {
            if (Intrinsics.areEqual(listIterator.previous(), obj)) {
                return listIterator.nextIndex();
            }
        }
        return -1;
    }

    @Override // java.util.List
    public ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override // java.util.List
    public final Object remove(int i) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override // java.util.List
    public final List subList(int i, int i2) {
        return new ReadOnlySubList(this, i, i2);
    }

    @Override // java.util.List
    public ListIterator listIterator(final int i) {
        return new ReadOnlyListIterator(this, i);
    }

    public ReadOnlyList(int i) {}
}
