// Minified name for an R8 merge of kotlin.sequences.GeneratorSequence (seed function, next function),
// as Regex.findAll and generateSequence build it, and TakeWhileSequence (source, predicate, kind 2).
package w0;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class k_2<T> implements l_2<T> {
    private final Sequence<T> sequence;

    public k_2(Function0<? extends T> seedFunction, Function1<? super T, ? extends T> nextFunction) {
        this.sequence = SequencesKt.generateSequence(seedFunction, nextFunction);
    }

    public k_2(Sequence<? extends T> sequence, Function1<? super T, Boolean> predicate, int kind) {
        this.sequence = SequencesKt.takeWhile(sequence, predicate);
    }

    @Override
    public Iterator<T> iterator() {
        return sequence.iterator();
    }
}
