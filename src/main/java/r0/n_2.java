// Minified name for kotlin.jvm.internal.Ref.ObjectRef (final there); b is element.
package r0;

import java.io.Serializable;

public final class n_2<T> implements Serializable {
    public T b;

    @Override
    public String toString() {
        return String.valueOf(b);
    }
}
