/*
 * Checks that a clip entry and its side copies are unchanged on two file stores and, if they are,
 * deletes them from one store, returning the outcome as a Boolean. A mode-0 task, built with the
 * constructor whose second argument is a FileStore, does no checking itself. It hands the store's
 * runExclusive a mode-1 task with the two stores swapped. The mode-1 task compares what changeKey
 * reports for each name against the expected values, and no deletion starts until every comparison
 * has passed.
 */
package app.storage;

import app.call.Supplier;
import app.functions.Intrinsics;
import java.util.ArrayList;

public final class ClipCheckTask implements Supplier {
   /**
    * 0 for the delegating task and 1 for the task that checks and deletes; the constructor used
    * decides it.
    */
   public final int mode;
   public final FileStore store;
   public final ClipEntry entry;
   public final Object key;
   public final FileStore otherStore;
   public final Object otherKey;
   /**
    * Holds SideCopy elements; they are cast without a check, so any other element type fails with
    * ClassCastException.
    */
   public final ArrayList ranges;

   /**
    * Mode-1 constructor; its parameter order, with the ClipEntry second, is what tells it apart
    * from the mode-0 one.
    */
   public ClipCheckTask(FileStore store, ClipEntry entry, Object key, FileStore otherStore, Object otherKey, ArrayList ranges) {
      this.mode = 1;
      this.store = store;
      this.entry = entry;
      this.key = key;
      this.otherStore = otherStore;
      this.otherKey = otherKey;
      this.ranges = ranges;
   }

   @Override
   public final Object get() {
      switch (this.mode) {
         case 0:
            {
               // In the inner task, store is this task's otherStore and otherStore is this task's
               // store, so its deletions happen on otherStore.
               Boolean result = (Boolean) this.store.runExclusive(
                     new ClipCheckTask(this.otherStore, this.entry, this.key, this.store, this.otherKey, this.ranges));
               return result;
            }
         default:
            {
               String name = this.entry.name;
               boolean result = false;
               // The result is true only when the entry and every side copy still match on both
               // stores, and deleting the entry from store succeeds.
               if (Intrinsics.areEqual(this.store.changeKey(name), this.key)) {
                  if (Intrinsics.areEqual(this.otherStore.changeKey(name), this.otherKey)) {
                     // Every side copy must still match on both stores.
                     if (!this.ranges.isEmpty()) {
                        int size = this.ranges.size();
                        for (int i = 0; i < size; i++) {
                           SideCopy copy = (SideCopy) this.ranges.get(i);
                           if (!Intrinsics.areEqual(this.store.changeKey(copy.name), copy.sourceIdentity)
                                 || !Intrinsics.areEqual(this.otherStore.changeKey(copy.name), copy.targetIdentity)) {
                              // Returning here leaves every file in place, since no delete has run
                              // yet.
                              return false;
                           }
                        }
                     }

                     // Side copies are deleted only when the entry's own delete succeeds; if it
                     // fails, the result stays false and they remain.
                     if (this.store.deleteFile(name)) {
                        int size = this.ranges.size();
                        for (int i = 0; i < size; i++) {
                           // What deleteFile returns for side copies is ignored; only the entry's own
                           // result decides.
                           this.store.deleteFile(((SideCopy) this.ranges.get(i)).name);
                        }
                        result = true;
                     }
                  }
               }

               return result;
            }
      }
   }

   public ClipCheckTask(FileStore store, FileStore otherStore, ClipEntry entry, Object key, Object otherKey, ArrayList ranges) {
      this.mode = 0;
      this.store = store;
      this.otherStore = otherStore;
      this.entry = entry;
      this.key = key;
      this.otherKey = otherKey;
      this.ranges = ranges;
   }
}
