/*
 * Wraps TimeZone.getDefault as a no-argument function object for code that takes a q0.a_2.
 */
package app.device2;

import java.util.TimeZone;

public final class DefaultTimeZoneSource extends r0.g_2 implements q0.a_2 {
    public static final DefaultTimeZoneSource defaultZone = new DefaultTimeZoneSource(0, TimeZone.class, "getDefault", "getDefault()Ljava/util/TimeZone;", 0);

    public DefaultTimeZoneSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    /**
     * Reads the default on every call, so a changed default zone shows up at once.
     */
    @Override
    public final Object a() {
        return TimeZone.getDefault();
    }
}
