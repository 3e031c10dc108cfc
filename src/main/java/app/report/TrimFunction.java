/*
 * Trims a string, as a function reference to Strings.trim. The shared `trimmer` is used by
 * serviceStatus to trim each dump line before its prefix test.
 */
package app.report;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;
import app.text.Strings;

public final class TrimFunction extends FunctionReferenceImpl implements Mapper {
    public static final TrimFunction trimmer = new TrimFunction(1, Strings.class, "trim", "trim(Ljava/lang/String;)Ljava/lang/String;", 1);

    public TrimFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object apply2(Object input) {
        String text = (String) input;
        // A null input fails this check before any trimming happens.
        Intrinsics.checkNotNullParameter(text, "p0");
        return Strings.trim(text).toString();
    }
}
