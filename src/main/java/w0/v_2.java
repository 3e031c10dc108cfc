// Minified name for kotlin.sequences.TransformingSequence, as the first commit calls it; a is the
// source sequence, b the transformer.
package w0;

import java.util.Iterator;

import app.call.Mapper;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public class v_2<T, R> implements l_2<R> {
    public final Sequence<T> a;
    public final Mapper<T, R> b;

    @SuppressWarnings("unchecked")
    public v_2(Sequence<? extends T> source, Function1<? super T, ? extends R> transformer) {
        this.a = (Sequence<T>) source;
        this.b = transformer instanceof Mapper ? (Mapper<T, R>) transformer : transformer::invoke;
    }

    @Override
    public Iterator<R> iterator() {
        Iterator<T> iterator = a.iterator();
        return new Iterator<R>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public R next() {
                return b.invoke(iterator.next());
            }
        };
    }
}
