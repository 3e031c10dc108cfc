/*
 * Plans eviction from a FolderListing. evict walks the entries backwards, subtracting each
 * eligible entry's size and file count, and returns how many entries it took before the size and
 * count targets were met. It passes over the entry named currentName and any entry the source does
 * not contain. The evicted field is reset on each call and then holds how many of those entries
 * were taken for the count limit alone.
 */
package app.storage;

import app.functions.Intrinsics;
import java.util.List;
import app.listing.ListResult;

public final class EvictionPlanner {
   public int evicted;
   public final FolderListing source;
   public final long maxSize;
   public final long keepDuration;
   public final int limit;

   public EvictionPlanner(FolderListing source, long maxSize, int limit, int mask) {
      // The 8 bit of mask turns off the count limit by passing limit 0; keepDuration is 0 for this
      // constructor.
      this(source, maxSize, 0L, (mask & 8) != 0 ? 0 : limit);
   }

   // Walks the clips from the end of the list and removes them until the size and count targets are met.
   public final int evict(String currentName, ListResult listing) {
      FolderListing source = this.source;
      int limit = this.limit;
      ListResult counted;
      // The listing, and with it the file count, is needed only when a count limit applies;
      // otherwise files stays 0 and overLimit is never true.
      if (limit > 0) {
         if (listing == null) {
            counted = source.listing();
         } else {
            counted = listing;
         }
      } else {
         counted = null;
      }

      List entries;
      if (counted != null) {
         entries = counted.entries;
      } else {
         entries = source.entries();
      }

      long total = ClipParser.totalSize(entries);
      int files;
      if (counted != null) {
         files = counted.count;
      } else {
         files = 0;
      }

      this.evicted = 0;
      int index = entries.size() - 1;
      if (index >= 0) {
         long freed = 0L;
         int removed = 0;
         while (true) {
            int next = index - 1;
            // Space is needed while total exceeds maxSize or freed is below keepDuration. Example:
            // with maxSize 100, keepDuration 0 and sizes 40, 30, 50, the last entry is taken
            // (total 120 to 70), then 70 <= 100 ends the walk with 1.
            boolean needSpace = !(total <= this.maxSize && freed >= this.keepDuration);
            // Removals driven only by the count limit stop after 100 per call.
            boolean overLimit = limit > 0 && files > limit && this.evicted < 100;
            if (!needSpace && !overLimit) {
               return removed;
            }

            ClipEntry entry = (ClipEntry) entries.get(index);
            if (!Intrinsics.areEqual(entry.name, currentName) && source.containsEntry(entry.name)) {
               long size = entry.size;
               total -= size;
               freed += size;
               files -= entry.fileCount;
               if (!needSpace) {
                  this.evicted++;
               }
               removed++;
            }

            // Reaching the first entry ends the walk even if the targets are still unmet.
            if (next < 0) {
               return removed;
            }
            index = next;
         }
      }

      return 0;
   }

   public EvictionPlanner(FolderListing source, long maxSize, long keepDuration, int limit) {
      this.source = source;
      this.maxSize = maxSize;
      this.keepDuration = keepDuration;
      this.limit = limit;
   }
}
