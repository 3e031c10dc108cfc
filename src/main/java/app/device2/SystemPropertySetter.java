// Sets a system property through the hidden android.os.SystemProperties.set; the shell user may set the debug and
// persist properties it owns, and a refused write is left for the caller to notice on re-reading.
package app.device2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Unit;

public final class SystemPropertySetter extends FunctionReferenceImpl implements Function2 {
    public static final SystemPropertySetter INSTANCE = new SystemPropertySetter(2, SystemPropertySetter.class, "write", "write(Ljava/lang/String;Ljava/lang/String;)V", 0);

    public SystemPropertySetter(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    public final void write(String key, String value) {
        try {
            Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class).invoke(null, key, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println(System.currentTimeMillis() + " warn Adb Could not set " + key + ": " + e);
            System.out.flush();
        }
    }

    @Override
    public final Object invoke(Object key, Object value) {
        write((String) key, (String) value);
        return Unit.INSTANCE;
    }
}
