/*
 * Read-only window onto another ReadOnlyList: subList(2, 5) on a ten-element list has size 3,
 * get(0) reads source.get(2) and get(3) throws IndexOutOfBoundsException.
 */
package app.strike;

import java.util.RandomAccess;

import app.strike2.CommonUtils;
import app.util.StringConcat;

public final class ReadOnlySubList extends ReadOnlyList implements RandomAccess {
    public final int offset;
    public final ReadOnlyList source;

    public final int size;

    public ReadOnlySubList(ReadOnlyList list, int i, int i2) {
        super(0);
        this.source = list;
        this.offset = i;
        // The bounds go to CommonUtils.checkFromToIndex against the source's size before size is
        // fixed as i2 - i.
        CommonUtils.checkFromToIndex(i, i2, list.getSize());
        this.size = i2 - i;
    }

    @Override // app.strike.AbstractReadOnlyCollection
    public final int getSize() {
        return this.size;
    }

    @Override // java.util.List
    public final Object get(int index) {
        int i = this.size;
        if (index < 0 || index >= i) {
            throw new IndexOutOfBoundsException(StringConcat.concatInts("index: ", index, i, ", size: "));
        }
        return this.source.get(this.offset + index);
    }
}
