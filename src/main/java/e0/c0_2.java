// Minified name for kotlin.collections.AbstractList, as the first commit calls it: the type of
// MatchResult.groupValues and of asReversed; a read-only view over the list it is given.
package e0;

import java.util.List;

public class c0_2<E> extends kotlin.collections.AbstractList<E> implements app.strike.Groups<E>, app.strike.GroupList<E> {
    public final List<? extends E> source;

    public c0_2(List<? extends E> source) {
        this.source = source;
    }

    @Override
    public int getSize() {
        return source.size();
    }

    @Override
    public E get(int index) {
        return source.get(index);
    }
}
