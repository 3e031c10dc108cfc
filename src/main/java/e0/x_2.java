// Minified name for kotlin.collections.EmptySet, as the first commit calls it; b is the instance.
package e0;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;

import kotlin.collections.SetsKt;

public final class x_2 extends AbstractSet<Object> implements Serializable {
    public static final x_2 b = new x_2();

    private x_2() {
    }

    @Override
    public Iterator<Object> iterator() {
        return SetsKt.emptySet().iterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public String toString() {
        return "[]";
    }
}
