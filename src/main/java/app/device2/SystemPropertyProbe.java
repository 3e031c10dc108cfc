// Function reference to StrikeUtilsKt.getSystemProperty: a system property's value, null when unset or unreadable.
package app.device2;

import app.strike.StrikeUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SystemPropertyProbe extends FunctionReferenceImpl implements Function1 {
    public static final SystemPropertyProbe INSTANCE = new SystemPropertyProbe(1, StrikeUtilsKt.class, "getSystemProperty", "getSystemProperty(Ljava/lang/String;)Ljava/lang/String;", 1);

    public SystemPropertyProbe(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    public final String read(String key) {
        return StrikeUtilsKt.getSystemProperty(key);
    }

    @Override
    public final Object invoke(Object key) {
        return read((String) key);
    }
}
