/*
 * Tests whether a class name can be found through the class loader that loaded WindowStats, and
 * returns the answer as a Boolean instead of throwing.
 */
package app.report;

public final class ClassLoadCheck extends r0.g_2 implements q0.l_2 {
    public static final ClassLoadCheck CLASS_LOAD_CHECK = new ClassLoadCheck(1, WindowStats.class, "classLoads", "classLoads(Ljava/lang/String;)Z", 1);

    public ClassLoadCheck(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object d(Object obj) {
        String str = (String) obj;
        r0.h_2.e(str, "p0");
        boolean z = false;
        try {
            // Passing false finds the class without running its static initializers. A missing
            // class or a linkage failure leaves z false.
            Class.forName(str, false, WindowStats.class.getClassLoader());
            z = true;
        } catch (ClassNotFoundException | LinkageError unused) {
        }
        return (z);
    }
}
