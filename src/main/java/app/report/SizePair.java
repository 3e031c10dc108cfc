package app.report;

/**
 * Whole megabytes. StorageProbe truncates, so anything under 1048576 bytes becomes 0.
 */
public final class SizePair {
    public final int recordingsMb;
    public final int eventsMb;

    public SizePair(int n2, int n3) {
        this.recordingsMb = n2;
        this.eventsMb = n3;
    }
}
