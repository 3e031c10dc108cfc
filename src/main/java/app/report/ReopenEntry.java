/*
 * Records one camera reopen: its time, whether it waited for the head unit to wake, a note filled
 * in later, and a frame count that starts at -1.
 */
package app.report;

public final class ReopenEntry {
    public final long timeMs;
    public final boolean heldForWake;
    public String note;
    public int frameCount;

    public ReopenEntry(long j, boolean z) {
        this.timeMs = j;
        // The note starts empty, and recordReopen only writes a note that is still empty.
        this.note = "";
        this.frameCount = -1;
        this.heldForWake = z;
    }
}
