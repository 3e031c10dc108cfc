/*
 * Function1 wrapper for Thread.sleep: the argument can be any Number, read as milliseconds through
 * longValue, and the call returns Unit.
 */
package app.device2;

import app.call.Function1;
import app.functions.FunctionReferenceImpl;
import kotlin.Unit;

public final class ThreadSleep extends FunctionReferenceImpl implements Function1 {
    public static final ThreadSleep SLEEP = new ThreadSleep(1, Thread.class, "sleep", "sleep(J)V", 0);

    public ThreadSleep(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // An InterruptedException is rethrown unchecked, so callers of invoke still see the
            // interrupt.
            Thread.sleep(((Number) obj).longValue());
            return Unit.INSTANCE;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
