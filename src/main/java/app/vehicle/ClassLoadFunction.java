/*
 * Wraps Class.forName as a one-argument function: d takes a class name and returns the loaded
 * Class, or null when the class is absent or fails to link; LOADED_CLASS is the shared instance.
 */
package app.vehicle;

public final class ClassLoadFunction extends r0.g_2 implements q0.l_2 {
    public static final ClassLoadFunction LOADED_CLASS = new ClassLoadFunction(1, BydDeviceProbe.class, "loaded", "loaded(Ljava/lang/String;)Ljava/lang/Class;", 1);

    @Override
    public final Object d(Object obj) {
        String str = (String) obj;
        r0.h_2.e(str, "p0");
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public ClassLoadFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
