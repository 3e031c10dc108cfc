// Renamed kotlin.sequences.TransformingSequence, as the first commit calls it: source and mapper as fields.
package app.sequences;

import app.call.Mapper;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public class MappedSequence<T, R> extends w0.v_2<T, R> {
    public final Sequence<T> source;
    public final Mapper<T, R> mapper;

    public MappedSequence(Sequence<? extends T> source, Function1<? super T, ? extends R> mapper) {
        super(source, mapper);
        this.source = a;
        this.mapper = b;
    }
}
