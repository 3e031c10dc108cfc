// Minified name for kotlin.sequences.SequencesKt, as the first commit calls it; each member hands on to the real function.
package w0;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class n_2 {
    private n_2() {
    }

    /** generateSequence(seed, nextFunction) */
    public static <T> l_2<T> n(T seed, Function1<? super T, ? extends T> nextFunction) {
        return new k_2<T>(() -> seed, nextFunction);
    }

    /** mapNotNull, as Kotlin builds it: the transformed sequence without its nulls. */
    public static <T, R> h_2<R> p(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return new h_2<R>(new v_2<T, R>(sequence, transform), false, Objects::isNull);
    }

    /** toList */
    public static <T> List<T> q(Sequence<? extends T> sequence) {
        return SequencesKt.toList(sequence);
    }
}
