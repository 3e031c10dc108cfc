/*
 * Reports whether the current process already has an initial Android application, by calling
 * AppGlobals.getInitialApplication through reflection and checking for a non-null result. Any
 * reflection or runtime failure is answered with true.
 */
package app.storage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ProcessHasApplicationCheck extends FunctionReferenceImpl implements Function0 {
    /**
     * The shared instance describes itself as a zero-argument reference to processHasApplication
     * on Mp4Boxes that returns a boolean.
     */
    public static final ProcessHasApplicationCheck INSTANCE = new ProcessHasApplicationCheck(0, Mp4Boxes.class, "processHasApplication", "processHasApplication()Z", 1);

    public ProcessHasApplicationCheck(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }




    @Override public final Object invoke() {
        boolean z;
        try {
            z = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication", null).invoke(null, null) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            z = true;
        }
        return z;
    }
}
