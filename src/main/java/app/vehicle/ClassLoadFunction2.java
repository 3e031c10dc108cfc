package app.vehicle;

/** Function reference that loads a class by name, or gives null when it cannot be loaded. */
public final class ClassLoadFunction2 extends r0.g_2 implements q0.l_2 {
    /**
     * Shared instance; reports itself as BydDeviceProbe's "loaded" taking a String.
     */
    public static final ClassLoadFunction2 loader = new ClassLoadFunction2(1, BydDeviceProbe.class, "loaded", "loaded(Ljava/lang/String;)Ljava/lang/Class;", 1);

    public ClassLoadFunction2(int i, Class owner, String str, String str2, int i2) {
        super(i, owner, str, str2, i2);
    }

    /**
     * Class.forName also initializes the class, and a failing static initializer is a
     * LinkageError, so that case gives null as well.
     */
    @Override
    public final Object d(Object obj) {
        String p0 = (String) obj;
        r0.h_2.e(p0, "p0");
        try {
            return Class.forName(p0);
        } catch (ClassNotFoundException unused) {
            return null;
        } catch (LinkageError unused2) {
            return null;
        }
    }
}
