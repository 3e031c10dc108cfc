// Minified name for kotlin.sequences.FlatteningSequence, as the first commit calls it: each element
// of the source is transformed, and the iterator function gives the elements to walk in its place.
package w0;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public class i_2<T, R, E> implements l_2<E> {
    private final Sequence<T> sequence;
    private final Function1<? super T, ? extends R> transformer;
    private final Function1<? super R, ? extends Iterator<? extends E>> iterator;

    @SuppressWarnings("unchecked")
    public i_2(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer,
            Function1<? super R, ? extends Iterator<? extends E>> iterator) {
        this.sequence = (Sequence<T>) sequence;
        this.transformer = transformer;
        this.iterator = iterator;
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<T> outer = sequence.iterator();
        return new Iterator<E>() {
            private Iterator<? extends E> inner;

            @Override
            public boolean hasNext() {
                while (inner == null || !inner.hasNext()) {
                    if (!outer.hasNext()) {
                        return false;
                    }
                    inner = iterator.invoke(transformer.invoke(outer.next()));
                }
                return true;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return inner.next();
            }
        };
    }
}
