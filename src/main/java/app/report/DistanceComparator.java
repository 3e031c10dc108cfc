package app.report;

import java.util.Comparator;

// Orders items by how close they are to the given time.
public final class DistanceComparator implements Comparator {
   public final long eventMs;

   public DistanceComparator(long eventMs) {
      this.eventMs = eventMs;
   }

   @Override // java.util.Comparator
   public final int compare(Object obj, Object obj2) {
      long timestamp = ((TimestampedItem) obj).timestamp;
      long eventMs = this.eventMs;
      // Both items are measured by their absolute gap to eventMs, so earlier and later items at
      // equal gaps count alike.
      return g1.d_2.f(Math.abs(timestamp - eventMs), Math.abs(((TimestampedItem) obj2).timestamp - eventMs));
   }
}
