// Minified name for kotlin.SynchronizedLazyImpl (lazy { }), as the first commit calls it; a() is getValue().
package d0;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class d_2<T> implements Lazy<T> {
    private final Lazy<T> lazy;

    public d_2(Function0<? extends T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public T a() {
        return lazy.getValue();
    }

    @Override
    public T getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }

    @Override
    public String toString() {
        return lazy.toString();
    }

    // Other names the first commit reads the value by.
    public T get() {
        return lazy.getValue();
    }

    public T invoke() {
        return lazy.getValue();
    }
}
