// Renamed kotlin.jvm.functions.Function2, as the first commit calls it; invoke(a, b) as there. It is also an app.call.BooleanSetter (and so a q0.p_2), so its values pass where those are wanted.
package app.call;

public interface Function2<P1, P2, R> extends BooleanSetter<P1, P2, R> {
    @Override
    R invoke(P1 p1, P2 p2);

    @Override
    default R invoke2(P1 p1, P2 p2) {
        return invoke(p1, p2);
    }
}
