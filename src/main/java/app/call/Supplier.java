// Renamed kotlin.jvm.functions.Function0, as the first commit calls it; get() is invoke(), and it is also a q0.a_2 (whose other names it keeps).
package app.call;

public interface Supplier<R> extends q0.a_2<R> {
    @Override
    R get();

    @Override
    default R a() {
        return get();
    }

    @Override
    default R invoke() {
        return get();
    }
}
