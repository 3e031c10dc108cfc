/*
 * Wraps Thread.sleep as a one-argument function reference with one shared static instance; the
 * argument is any Number, read as milliseconds.
 */
package app.report;

import kotlin.Unit;
import app.call.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ThreadSleepRef extends FunctionReferenceImpl implements Function1 {
    public static final ThreadSleepRef threadSleepRef = new ThreadSleepRef(1, Thread.class, "sleep", "sleep(J)V", 0);

    public ThreadSleepRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // A non-Number argument fails with ClassCastException, and a negative value makes
            // Thread.sleep throw IllegalArgumentException.
            Thread.sleep(((Number) obj).longValue());
        } catch (InterruptedException e) {
            // The interrupt propagates unchanged, without being declared
            throw sneakyThrow(e);
        }
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
