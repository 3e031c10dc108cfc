/*
 * Function object whose invoke runs the sm tool with list-volumes all through
 * StorageCardsKt.runCommand and returns that call's result; its reference metadata names
 * StorageCardsKt.listVolumesWithSm.
 */
package app.device2;

import app.storage.StorageCardsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Output of `sm list-volumes all`.
public final class VolumeLister extends FunctionReferenceImpl implements Function0 {

   public static final VolumeLister
      INSTANCE = new VolumeLister(0, StorageCardsKt.class, "listVolumesWithSm", "listVolumesWithSm()Ljava/lang/String;", 1);

   public VolumeLister(int arity, Class klass, String name, String signature, int flags){
      super(arity,klass,name,signature,flags);
   }

   @Override
   public final Object invoke(){
      return StorageCardsKt.runCommand("sm","list-volumes","all");
   }

}
