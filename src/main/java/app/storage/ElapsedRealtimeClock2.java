/*
 * A shared no-argument function object: ELAPSED_REALTIME answers each a() call with
 * SystemClock.elapsedRealtime(), the milliseconds since boot including sleep.
 */
package app.storage;

import android.os.SystemClock;

public final /* synthetic */ class ElapsedRealtimeClock2 extends r0.g_2 implements q0.a_2 {
	public static final ElapsedRealtimeClock2 ELAPSED_REALTIME = new ElapsedRealtimeClock2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
	@Override
	public final Object a() {
		return SystemClock.elapsedRealtime();
	}
	public ElapsedRealtimeClock2(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}
}
