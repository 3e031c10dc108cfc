/*
 * Function object that returns SystemClock.elapsedRealtime() boxed as a Long on each invoke. This
 * clock keeps counting through deep sleep and does not jump when the wall clock is changed.
 */
package app.device2;

import android.os.SystemClock;
import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeClock4 extends FunctionReferenceImpl implements Function0 {

   public static final ElapsedRealtimeClock4
      INSTANCE = new ElapsedRealtimeClock4(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

   public ElapsedRealtimeClock4(int arity, Class klass, String name, String signature, int flags){
      super(arity,klass,name,signature,flags);
   }

   @Override
   public final Object invoke(){
      return Long.valueOf(SystemClock.elapsedRealtime());
   }

}
