// Minified name for kotlin.jvm.functions.Function0, as the first commit calls it; a() is invoke().
package q0;

import kotlin.jvm.functions.Function0;

public interface a_2<R> extends Function0<R> {
    R a();

    @Override
    default R invoke() {
        return a();
    }

    // Other names the first commit calls it by (here or on its app.call.Supplier subtype).
    default R get() {
        return a();
    }

    default R call() {
        return a();
    }

    default R getValue() {
        return a();
    }

    default R execute() {
        return a();
    }
}
