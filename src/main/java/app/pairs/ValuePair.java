// Renamed kotlin.Pair (final there), as the first commit calls it here; b is first, c is second.
package app.pairs;

import java.io.Serializable;
import java.util.Objects;

public final class ValuePair<A, B> implements Serializable {
    public final A b;
    public final B c;

    public ValuePair(A first, B second) {
        this.b = first;
        this.c = second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ValuePair)) return false;
        ValuePair<?, ?> that = (ValuePair<?, ?>) other;
        return Objects.equals(b, that.b) && Objects.equals(c, that.c);
    }

    @Override
    public int hashCode() {
        return (b == null ? 0 : b.hashCode()) * 31 + (c == null ? 0 : c.hashCode());
    }

    @Override
    public String toString() {
        return "(" + b + ", " + c + ")";
    }
}
