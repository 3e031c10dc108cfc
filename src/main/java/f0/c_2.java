// Minified name for kotlin.collections.builders.ListBuilder (buildList { }), as the first commit
// calls it: c is its length, d marks it read-only, f() checks it is still mutable, e is the empty one.
package f0;

import java.util.ArrayList;

import kotlin.collections.AbstractMutableList;

public final class c_2<E> extends AbstractMutableList<E> {
    public static final c_2 e = new c_2(0);

    static {
        e.d = true;
    }

    private final ArrayList<E> list;
    public int c;
    public boolean d;

    public c_2(int initialCapacity) {
        this.list = new ArrayList<>(initialCapacity);
    }

    /** checkIsMutable */
    public final void f() {
        if (d) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getSize() {
        return c;
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        f();
        return list.set(index, element);
    }

    @Override
    public boolean add(E element) {
        f();
        list.add(element);
        c = list.size();
        return true;
    }

    @Override
    public void add(int index, E element) {
        f();
        list.add(index, element);
        c = list.size();
    }

    @Override
    public E removeAt(int index) {
        f();
        E removed = list.remove(index);
        c = list.size();
        return removed;
    }
}
