/*
 * Function object that returns SystemClock.elapsedRealtime() as a Long on each invoke, counting
 * milliseconds since boot including deep sleep, unaffected by wall-clock changes.
 */
package app.device2;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class UptimeClock2 extends FunctionReferenceImpl implements Function0 {

   public static final UptimeClock2
      INSTANCE = new UptimeClock2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

   public UptimeClock2(int arity, Class klass, String name, String signature, int flags){
      super(arity,klass,name,signature,flags);
   }

   @Override
   public final Object invoke(){
      return Long.valueOf(SystemClock.elapsedRealtime());
   }

}
