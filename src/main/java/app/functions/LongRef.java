/*
 * Holds one mutable long in its public field and prints it as that number.
 */
package app.functions;

import java.io.Serializable;

public final class LongRef implements Serializable {
    public long element;

    @Override public final String toString() {
        return String.valueOf(element);
    }
}
