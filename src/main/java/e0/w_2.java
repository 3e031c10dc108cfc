// Minified name for kotlin.collections.EmptyMap, as the first commit calls it; b is the instance.
package e0;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class w_2 extends AbstractMap<Object, Object> implements Serializable {
    public static final w_2 b = new w_2();

    private w_2() {
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return MapsKt.emptyMap().entrySet();
    }

    @Override
    public String toString() {
        return "{}";
    }
}
