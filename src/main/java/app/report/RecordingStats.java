// The load score of the recording settings: the capped score, its level, the scaled costs behind it and the chip factor used.
package app.report;

import java.util.List;

public final class RecordingStats {
    public final int score;
    public final String level;
    public final List costs;
    public final double chipFactor;

    public RecordingStats(int score, String level, List costs, double chipFactor) {
        this.score = score;
        this.level = level;
        this.costs = costs;
        this.chipFactor = chipFactor;
    }
}
