// Renamed kotlin.sequences.TransformingSequence, as the first commit gets it from lineSequence: the
// source is also called items, the transformer also transform and transformer.
package app.sequences;

import app.call.Mapper;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public class LineSource<T, R> extends MappedSequence<T, R> {
    public final Sequence<T> items;
    public final Mapper<T, R> transform;
    public final Mapper<T, R> transformer;

    /** The source's elements as they are. */
    @SuppressWarnings("unchecked")
    public LineSource(Sequence<? extends T> source) {
        this(source, (Function1<? super T, ? extends R>) (Mapper<T, T>) item -> item);
    }

    public LineSource(Sequence<? extends T> source, Function1<? super T, ? extends R> transformer) {
        super(source, transformer);
        this.items = a;
        this.transform = b;
        this.transformer = b;
    }
}
