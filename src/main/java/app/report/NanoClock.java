package app.report;

/**
 * Supplies System.nanoTime(). The values are only meaningful as differences, not as wall-clock
 * time.
 */
public final class NanoClock extends r0.g_2 implements q0.a_2 {
    public static final NanoClock clock = new NanoClock(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoClock(int n2, Class clazz, String string, String string2, int n3) {
        super(n2, clazz, string, string2, n3);
    }

    @Override
    public final Object a() {
        return System.nanoTime();
    }
}
