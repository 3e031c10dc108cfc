/*
 * Callback form of Thread.sleep, used by FolderPruner for its 20 ms waits. It sleeps for the given
 * milliseconds and returns d0.g_2.a.
 */
package app.storage;

public final class SleepFunction extends r0.g_2 implements q0.l_2 {

    public static final SleepFunction SLEEP = new SleepFunction(1, Thread.class, "sleep", "sleep(J)V", 0);

    public SleepFunction(
            int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object d(Object millis) {
        try {
            Thread.sleep(((Number) millis).longValue());
            return d0.g_2.a;
        } catch (Throwable thrown) {
            // InterruptedException passes out unchecked, and the interrupt flag stays cleared as
            // Thread.sleep left it.
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
