// Minified name for kotlin.jvm.internal.Ref.BooleanRef (final there); b is element.
package r0;

import java.io.Serializable;

public final class k_2 implements Serializable {
    public boolean b;

    // R8 kept a constructor id; it has no meaning here.
    public k_2(int unused) {
    }

    @Override
    public String toString() {
        return String.valueOf(b);
    }
}
