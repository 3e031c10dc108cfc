package app.functions;

import java.io.Serializable;

/**
 * Mutable holder for one boolean; element starts false.
 */
public final class BooleanRef implements Serializable {
    public boolean element;

    public BooleanRef() {}

    @Override public final String toString() {
        return String.valueOf(element);
    }

    // Same as the no-argument constructor; the argument is ignored.
    public BooleanRef(int marker) {}
}
