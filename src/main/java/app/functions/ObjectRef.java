/*
 * Holds one mutable value of any type, and prints "null" when the element is null.
 */
package app.functions;

import java.io.Serializable;

public final class ObjectRef<T> implements Serializable {
    public T element;

    @Override public final String toString() {
        return String.valueOf(element);
    }
}
