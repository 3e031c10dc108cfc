// Renamed kotlin.jvm.functions.Function0, as the first commit calls it; invoke() as there. It is also an app.call.Supplier (and so a q0.a_2), so its values pass where those are wanted.
package app.call;

public interface Function0<R> extends Supplier<R> {
    @Override
    R invoke();

    @Override
    default R get() {
        return invoke();
    }
}
