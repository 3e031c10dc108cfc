// One track's timing for the moov index, as Mp4Writer.writeIndex works it out: sample durations
// and composition offsets in track ticks, the earliest presentation time (us), the media ticks an
// edit skips, the media length and the presented length in ticks.
package app.storage;

public final class TrackTiming {
    public final int[] sampleDurations;
    public final int[] compositionOffsets;
    public final long firstTimestamp;
    public final long mediaTime;
    public final long mediaDuration;
    public final long presentationDuration;

    public TrackTiming(int[] sampleDurations, int[] compositionOffsets, long firstTimestamp, long mediaTime, long mediaDuration, long presentationDuration) {
        this.sampleDurations = sampleDurations;
        this.compositionOffsets = compositionOffsets;
        this.firstTimestamp = firstTimestamp;
        this.mediaTime = mediaTime;
        this.mediaDuration = mediaDuration;
        this.presentationDuration = presentationDuration;
    }
}
