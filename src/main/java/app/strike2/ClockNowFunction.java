/*
 * Wraps System.currentTimeMillis as a zero-argument function object; the shared INSTANCE returns
 * the current wall-clock milliseconds, boxed as a Long, from a().
 */
package app.strike2;

public final class ClockNowFunction extends r0.g_2 implements q0.a_2 {
      
      public static final ClockNowFunction INSTANCE = new ClockNowFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

      public ClockNowFunction(int p0, Class p1, String p2, String p3, int p4) {
         super(p0, p1, p2, p3, p4);
      }

      @Override
      public final Object a() {
         return System.currentTimeMillis();
      }
   }
