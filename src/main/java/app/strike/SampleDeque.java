// Renamed kotlin.collections.ArrayDeque, as the first commit calls it, with its size as a field; the
// real class is final, so this one keeps a real ArrayDeque and hands every operation on to it.
package app.strike;

import kotlin.collections.AbstractMutableList;
import kotlin.collections.ArrayDeque;

public class SampleDeque<E> extends AbstractMutableList<E> implements RingBuffer<E>, LiveLog<E>, Logger<E> {
    private final ArrayDeque<E> deque = new ArrayDeque<>();
    public int size;

    public SampleDeque() {
    }

    // Called after every change, so the size fields stay equal to the deque's size.
    protected void resized() {
        size = deque.size();
    }

    @Override
    public int getSize() {
        return deque.size();
    }

    @Override
    public boolean isEmpty() {
        return deque.isEmpty();
    }

    @Override
    public E get(int index) {
        return deque.get(index);
    }

    @Override
    public E set(int index, E element) {
        return deque.set(index, element);
    }

    @Override
    public boolean add(E element) {
        deque.add(element);
        resized();
        return true;
    }

    @Override
    public void add(int index, E element) {
        deque.add(index, element);
        resized();
    }

    @Override
    public E removeAt(int index) {
        E removed = deque.removeAt(index);
        resized();
        return removed;
    }

    @Override
    public void clear() {
        deque.clear();
        resized();
    }

    public final E first() {
        return deque.first();
    }

    public final E firstOrNull() {
        return deque.firstOrNull();
    }

    public final E last() {
        return deque.last();
    }

    public final E lastOrNull() {
        return deque.lastOrNull();
    }

    public final void addFirst(E element) {
        deque.addFirst(element);
        resized();
    }

    public final void addLast(E element) {
        deque.addLast(element);
        resized();
    }

    public final E removeFirst() {
        E removed = deque.removeFirst();
        resized();
        return removed;
    }

    public final E removeFirstOrNull() {
        E removed = deque.removeFirstOrNull();
        resized();
        return removed;
    }

    public final E removeLast() {
        E removed = deque.removeLast();
        resized();
        return removed;
    }

    public final E removeLastOrNull() {
        E removed = deque.removeLastOrNull();
        resized();
        return removed;
    }
}
