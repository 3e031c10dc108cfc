// Minified name for kotlin.Triple (final there), as the first commit calls it; b, c and d are first, second and third.
package d0;

import java.io.Serializable;
import java.util.Objects;

public final class e_2<A, B, C> implements Serializable {
    public final A b;
    public final B c;
    public final C d;

    public e_2(A first, B second, C third) {
        this.b = first;
        this.c = second;
        this.d = third;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof e_2)) return false;
        e_2<?, ?, ?> that = (e_2<?, ?, ?>) other;
        return Objects.equals(b, that.b) && Objects.equals(c, that.c) && Objects.equals(d, that.d);
    }

    @Override
    public int hashCode() {
        return ((b == null ? 0 : b.hashCode()) * 31 + (c == null ? 0 : c.hashCode())) * 31 + (d == null ? 0 : d.hashCode());
    }

    @Override
    public String toString() {
        return "(" + b + ", " + c + ", " + d + ")";
    }
}
