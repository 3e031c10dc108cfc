/*
 * Function object that calls TimeZone.getDefault() on each use, so a change to the default zone is
 * seen on the next call.
 */
package app.report;

import java.util.TimeZone;

public final class TimeZoneRef extends r0.g_2 implements q0.a_2 {
    public static final TimeZoneRef DEFAULT_ZONE = new TimeZoneRef(0, TimeZone.class, "getDefault", "getDefault()Ljava/util/TimeZone;", 0);

    @Override
    public final Object a() {
        return TimeZone.getDefault();
    }

    public TimeZoneRef(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
