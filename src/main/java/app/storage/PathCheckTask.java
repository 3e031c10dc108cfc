/*
 * Renames source to target within one FileStore only when target does not already exist, and
 * returns the outcome as a Boolean. Each of the four mode values runs the same check and rename.
 */
package app.storage;

import app.call.Supplier;

public final class PathCheckTask implements Supplier {
   public final int mode;
   public final FileStore store;
   public final String target;
   public final String source;

   public PathCheckTask(FileStore store, String target, String source, int mode) {
      this.mode = mode;
      this.store = store;
      this.target = target;
      this.source = source;
   }

   // Moves source to target only when target does not exist yet.
   @Override
   public final Object get() {
      switch (this.mode) {
         case 0:
            {
               FileStore store = this.store;
               String target = this.target;
               // Short-circuit: when target exists, renameIfAbsent is not called and the result is
               // false.
               return !store.exists(target) && store.renameIfAbsent(this.source, target);
            }
         case 1:
            {
               FileStore store = this.store;
               String target = this.target;
               return !store.exists(target) && store.renameIfAbsent(this.source, target);
            }
         case 2:
            {
               FileStore store = this.store;
               String target = this.target;
               return !store.exists(target) && store.renameIfAbsent(this.source, target);
            }
         default:
            {
               FileStore store = this.store;
               String target = this.target;
               return !store.exists(target) && store.renameIfAbsent(this.source, target);
            }
      }
   }
}
