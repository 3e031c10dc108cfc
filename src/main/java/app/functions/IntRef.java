/*
 * Holds one mutable int in its public field and prints it as that number.
 */
package app.functions;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int element;

    @Override public final String toString() {
        return String.valueOf(element);
    }
}
