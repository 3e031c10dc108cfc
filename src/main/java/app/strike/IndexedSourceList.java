/*
 * Presents an indexed source as a List: size() always reports sourceSize(), remove(int) hands back
 * elementAt(index), and subclasses supply both.
 */
package app.strike;

import java.util.AbstractList;
import java.util.List;

import app.markers.IndexedView;

public abstract class IndexedSourceList extends AbstractList implements List, IndexedView {
    public IndexedSourceList() {}

    @Override
    public final Object remove(int index) {
        return elementAt(index);
    }

    @Override
    public final int size() {
        return sourceSize();
    }

    public abstract int sourceSize();

    public abstract Object elementAt(int index);

    public IndexedSourceList(int i) {}
}
