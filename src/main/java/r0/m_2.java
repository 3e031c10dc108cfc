// Minified name for kotlin.jvm.internal.Ref.LongRef (final there); b is element.
package r0;

import java.io.Serializable;

public final class m_2 implements Serializable {
    public long b;

    @Override
    public String toString() {
        return String.valueOf(b);
    }
}
