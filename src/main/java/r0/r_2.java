// Minified name for kotlin.jvm.internal.ArrayIteratorKt; a(array) is iterator(array), typed as the minified e0.d_2.
package r0;

public final class r_2 {
    private r_2() {
    }

    public static e0.d_2 a(Object[] array) {
        return new e0.d_2(array);
    }
}
