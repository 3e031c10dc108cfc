/*
 * Value object that identifies a stored file by key, byte size and modification time; two
 * identities are equal only when all three match. key must be non-null. modified may be null, and
 * then it counts as equal only to another null.
 */
package app.storage;

import app.functions.Intrinsics;
import java.nio.file.attribute.FileTime;
import util.Helpers;

public final class ClipIdentity {
   public final Object key;
   public final long size;
   public final FileTime modified;

   public ClipIdentity(Object key, long size, FileTime modified) {
      Intrinsics.checkNotNullParameter(key, "key");
      this.key = key;
      this.size = size;
      this.modified = modified;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ClipIdentity)) {
         return false;
      } else {
         ClipIdentity identity = (ClipIdentity) other;
         if (!Intrinsics.areEqual(this.key, identity.key)) {
            return false;
         } else if (this.size != identity.size) {
            return false;
         } else {
            return Intrinsics.areEqual(this.modified, identity.modified);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Hash chain with multiplier 31 over the same three fields that equals compares; a null
      // modified contributes zero.
      int hash = this.key.hashCode() * 31;
      int combined = Helpers.hashLong(this.size, hash, 31);
      return (this.modified == null ? 0 : this.modified.hashCode()) + combined;
   }

   @Override
   public final String toString() {
      return "ClipIdentity(key=" + this.key + ", size=" + this.size + ", modified=" + this.modified + ")";
   }
}
