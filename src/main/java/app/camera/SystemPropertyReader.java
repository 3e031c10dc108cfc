package app.camera;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;
import app.strike.StrikeUtilsKt;

/**
 * Shared Mapper that looks up the named system property; a null key fails the parameter check.
 */
public final class SystemPropertyReader extends FunctionReferenceImpl implements Mapper {
    public static final SystemPropertyReader instance = new SystemPropertyReader(1, StrikeUtilsKt.class, "systemProperty", "systemProperty(Ljava/lang/String;)Ljava/lang/String;", 1);

    @Override // app.call.Mapper
    public final Object apply2(Object keyArg) {
        String key = (String) keyArg;
        Intrinsics.checkNotNullParameter(key, "p0");
        return StrikeUtilsKt.getSystemProperty(key);
    }

    public SystemPropertyReader(int i, Class arg3, String str, String str2, int i2) {
        super(i, arg3, str, str2, i2);
    }
}
