/*
 * Holds one static d0.d_2, created once at class load from SupplierLambda(27).
 */
package app.device2;

public abstract class SharedCache {

   public static final d0.d_2
      CACHE;

   static{
      SupplierLambda initializer=new SupplierLambda(27);
      CACHE=new d0.d_2(initializer);
   }

}
