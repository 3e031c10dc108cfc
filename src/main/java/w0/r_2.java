// Minified name for the "Sequence::iterator" function that flatMap hands to FlatteningSequence, as the first commit calls it; j is the instance.
package w0;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class r_2 implements q0.l_2<Sequence<?>, Iterator<?>> {
    public static final r_2 j = new r_2();

    private r_2() {
    }

    @Override
    public Iterator<?> d(Sequence<?> sequence) {
        return sequence.iterator();
    }
}
