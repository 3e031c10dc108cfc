/*
 * Wraps one CacheSnapshot as a ClipUtils subtype and adds no behaviour.
 */
package app.storage;

public final class ClipHolder extends ClipUtils {
   public final CacheSnapshot snapshot;

   public ClipHolder(CacheSnapshot snapshot) {
      this.snapshot = snapshot;
   }
}
