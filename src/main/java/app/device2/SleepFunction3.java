/*
 * Exposes Thread.sleep as a one-argument function that takes milliseconds and returns Unit.
 */
package app.device2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class SleepFunction3 extends FunctionReferenceImpl implements Function1 {
    public static final SleepFunction3 INSTANCE = new SleepFunction3(1, Thread.class, "sleep", "sleep(J)V", 0);

    @Override
    public final Object invoke(Object obj) {
        try {
            // Any Number is accepted and converted to a long; an InterruptedException escapes
            // unchecked through sneakyThrow, and sleep has already cleared the interrupt flag by
            // then.
            Thread.sleep(((Number) obj).longValue());
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public SleepFunction3(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
