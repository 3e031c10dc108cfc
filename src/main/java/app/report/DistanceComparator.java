package app.report;

import java.util.Comparator;

// Orders items by how close they are to the given time.
public final class DistanceComparator implements Comparator {
   public final long eventNanos;

   public DistanceComparator(long eventNanos) {
      this.eventNanos = eventNanos;
   }

   @Override // java.util.Comparator
   public final int compare(Object obj, Object obj2) {
      long startNanos = ((TimestampedItem) obj).startNanos;
      long eventNanos = this.eventNanos;
      // Both items are measured by their absolute gap to eventNanos, so earlier and later items at
      // equal gaps count alike.
      return g1.d_2.f(Math.abs(startNanos - eventNanos), Math.abs(((TimestampedItem) obj2).startNanos - eventNanos));
   }
}
