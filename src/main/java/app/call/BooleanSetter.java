// Renamed kotlin.jvm.functions.Function2, as the first commit calls it; invoke2(a, b) is invoke(a, b), and it is also a q0.p_2.
package app.call;

public interface BooleanSetter<P1, P2, R> extends q0.p_2<P1, P2, R> {
    R invoke2(P1 p1, P2 p2);

    @Override
    default R c(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    @Override
    default R invoke(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    // Other names the first commit calls it by.
    default R apply(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    default R schedule(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    default R read(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    default R lookup(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }

    default R postDelayed(P1 p1, P2 p2) {
        return invoke2(p1, p2);
    }
}
