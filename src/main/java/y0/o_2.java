// Minified name for okhttp3.Headers (final there), as the first commit calls it: names and values
// alternating, iterated as d0.b_2 (kotlin.Pair) name-value pairs.
package y0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class o_2 implements Iterable<d0.b_2<String, String>> {
    public final String[] namesAndValues;

    public o_2(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public final int size() {
        return namesAndValues.length / 2;
    }

    public final String name(int index) {
        return namesAndValues[index * 2];
    }

    public final String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    /** Headers.newBuilder: a real builder holding these headers, added without checks again. */
    public final okhttp3.Headers.Builder c() {
        okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
        for (int i = 0; i < size(); i++) {
            builder.addLenient$okhttp(name(i), value(i));
        }
        return builder;
    }

    @Override
    public Iterator<d0.b_2<String, String>> iterator() {
        List<d0.b_2<String, String>> pairs = new ArrayList<>(size());
        for (int i = 0; i < size(); i++) {
            pairs.add(new d0.b_2<>(name(i), value(i)));
        }
        return pairs.iterator();
    }
}
