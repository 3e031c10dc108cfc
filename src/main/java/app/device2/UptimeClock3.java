package app.device2;

import android.os.SystemClock;

public final class UptimeClock3 extends r0.g_2 implements q0.a_2 {
    public static final UptimeClock3 INSTANCE = new UptimeClock3(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.uptimeMillis());
    }

    public UptimeClock3(int i2, Class cls, String str, String str2, int i3) {
        super(i2, cls, str, str2, i3);
    }
}
