/*
 * Exposes the File(String) constructor as a one-argument function; invoke casts its argument to
 * String, so any other type throws ClassCastException.
 */
package app.device2;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FileFunction extends FunctionReferenceImpl implements Function1 {
    public static final FileFunction INSTANCE = new FileFunction(1, File.class, "<init>", "<init>(Ljava/lang/String;)V", 0);

    @Override
    public final Object invoke(Object obj) {
        return new File((String) obj);
    }

    public FileFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
