/*
 * Exposes System.currentTimeMillis as a no-argument function object, returning the current
 * wall-clock time in milliseconds boxed as a Long.
 */
package app.update;

public final class TimeSource extends r0.g_2 implements q0.a_2 {
    public static final TimeSource INSTANCE = new TimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    @Override
    public Object a() {
        return System.currentTimeMillis();
    }

    public TimeSource(int arity, Class<?> owner, String name, String sig, int flags) {
        super(arity, owner, name, sig, flags);
    }
}
