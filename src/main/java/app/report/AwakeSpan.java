// How long the head unit stayed awake after the car started it while switched off, and what ended it.
package app.report;

public final class AwakeSpan {
    public final long startMillis;
    public final String endedBy;
    public final long awakeMillis;

    public AwakeSpan(long startMillis, String endedBy, long awakeMillis) {
        this.startMillis = startMillis;
        this.endedBy = endedBy;
        this.awakeMillis = awakeMillis;
    }
}
