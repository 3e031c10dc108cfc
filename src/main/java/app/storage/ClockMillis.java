/*
 * Function object whose a() returns the current wall-clock time from System.currentTimeMillis(),
 * boxed as a Long; CLOCK is a shared instance.
 */
package app.storage;

public final class ClockMillis extends r0.g_2 implements q0.a_2 {
    public static final ClockMillis CLOCK = new ClockMillis(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public ClockMillis(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object a() {
        return System.currentTimeMillis();
    }
}
