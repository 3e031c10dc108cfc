/*
 * Supplies the volume uuids from MountTable's cached map whose mount user id differs from the
 * given one.
 */
package app.storage;

import app.call.Supplier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MountIdFilter implements Supplier {
   public final int userId;

   public MountIdFilter(int userId) {
      this.userId = userId;
   }

   // Returns the volume keys whose mount user id differs from userId.
   @Override
   public final Object get() {
      Map mounts = MountTable.getMounts();
      LinkedHashMap filtered = new LinkedHashMap<>();
      for (Map.Entry entry : (Set<Map.Entry>) mounts.entrySet()) {
         if (((Number) entry.getValue()).intValue() != this.userId) {
            filtered.put(entry.getKey(), entry.getValue());
         }
      }

      // The returned set is a view of a freshly built map, so later MountTable refreshes do not
      // change it.
      return filtered.keySet();
   }
}
