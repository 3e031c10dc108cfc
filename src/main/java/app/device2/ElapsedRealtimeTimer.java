package app.device2;

import android.os.SystemClock;

public final class ElapsedRealtimeTimer extends r0.g_2 implements q0.a_2 {
    public static final ElapsedRealtimeTimer INSTANCE = new ElapsedRealtimeTimer(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object a() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeTimer(int i2, Class cls, String str, String str2, int i3) {
        super(i2, cls, str, str2, i3);
    }
}
