// Minified name for kotlin.collections.EmptyList, as the first commit calls it; b_3 is the instance.
package e0;

import java.io.Serializable;
import java.util.RandomAccess;

import kotlin.collections.CollectionsKt;

public final class v_2 extends kotlin.collections.AbstractList<Object> implements RandomAccess, Serializable {
    public static final v_2 b_3 = new v_2();

    private v_2() {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public Object get(int index) {
        return CollectionsKt.emptyList().get(index);
    }

    @Override
    public String toString() {
        return "[]";
    }
}
