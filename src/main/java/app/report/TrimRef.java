/*
 * One-argument function object that passes its String argument through x0.l_2.n0 and returns the
 * result's toString.
 */
package app.report;

public final class TrimRef extends r0.g_2 implements q0.l_2 {
    public static final TrimRef TRIM = new TrimRef(1, x0.l_2.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);

    public TrimRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object d(Object obj) {
        // An argument that is not a String throws ClassCastException at this cast.
        String str = (String) obj;
        r0.h_2.e(str, "p0");
        return x0.l_2.n0(str).toString();
    }
}
