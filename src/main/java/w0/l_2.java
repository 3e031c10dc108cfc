// Minified name for kotlin.sequences.Sequence, as the first commit calls it; the sequences here implement it.
package w0;

public interface l_2<T> extends kotlin.sequences.Sequence<T> {
}
