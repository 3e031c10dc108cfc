/*
 * Function object that returns System.currentTimeMillis() as a Long on each invoke; this
 * wall-clock value can jump when the system time is changed.
 */
package app.device2;

import app.call.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WallClock2 extends FunctionReferenceImpl implements Function0 {

   public static final WallClock2
      INSTANCE = new WallClock2(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

   public WallClock2(int arity, Class klass, String name, String signature, int flags){
      super(arity,klass,name,signature,flags);
   }

   @Override
   public final Object invoke(){
      return Long.valueOf(System.currentTimeMillis());
   }

}
