/*
 * Per-track sample table: the sampleSizes, timestamps, offsets and keyFlags arrays start with 1024
 * slots each, count starts at zero, and trackType, csd and annexB are fixed at construction.
 */
package app.storage;

public final class SampleTable {
   public int count;
   public final int trackType;
   public final byte[] csd;
   public final boolean annexB;
   public int[] sampleSizes;
   public long[] timestamps;
   public long[] offsets;
   public boolean[] keyFlags;

   public SampleTable(int trackType, byte[] csd, boolean annexB) {
      this.trackType = trackType;
      this.csd = csd;
      this.annexB = annexB;
      this.sampleSizes = new int[1024];
      this.timestamps = new long[1024];
      this.offsets = new long[1024];
      this.keyFlags = new boolean[1024];
   }
}
