/*
 * Wraps Thread.sleep as a one-argument function object: d takes any Number as milliseconds,
 * truncates it with longValue, sleeps, then returns d0.g_2.a.
 */
package app.update;

public final class SleepFunction extends r0.g_2 implements q0.l_2 {
    public static final SleepFunction INSTANCE = new SleepFunction(1, Thread.class, "sleep", "sleep(J)V", 0);

    @Override
    public Object d(Object obj) {
        try {
            Thread.sleep(((Number) obj).longValue());
            return d0.g_2.a;
        } catch (Throwable thrown) {
            // An InterruptedException from the sleep propagates unchanged through rethrow instead
            // of being wrapped.
            throw rethrow(thrown);
        }
    }

    public SleepFunction(int arity, Class<?> owner, String name, String sig, int flags) {
        super(arity, owner, name, sig, flags);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
