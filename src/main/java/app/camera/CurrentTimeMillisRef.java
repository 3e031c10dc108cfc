/*
 * Wraps System.currentTimeMillis as a reusable function object: a() returns the current wall-clock
 * time boxed as a Long. INSTANCE is the shared copy, and FrameSink uses it as its frame timestamp
 * source.
 */
package app.camera;

public final class CurrentTimeMillisRef extends r0.g_2 implements q0.a_2 {
    public static final CurrentTimeMillisRef INSTANCE = new CurrentTimeMillisRef(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisRef(int arity, Class cls, String name, String signature, int container) {
        super(arity, cls, name, signature, container);
    }

    @Override
    public final Object a() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
