// Renamed kotlin.jvm.functions.Function1, as the first commit declares it: readWith(x) is invoke(x); app.call.Mapper is one.
package call;

import kotlin.jvm.functions.Function1;

public interface ReadableSource<P, R> extends Function1<P, R> {
    default R readWith(P p) {
        return invoke(p);
    }
}
