// Renamed kotlin.jvm.functions.Function1, as the first commit calls it; invoke(x) as there. It is also an app.call.Mapper (and so a q0.l_2), so its values pass where those are wanted.
package app.call;

public interface Function1<P, R> extends Mapper<P, R> {
    @Override
    R invoke(P p);

    @Override
    default R apply2(P p) {
        return invoke(p);
    }
}
