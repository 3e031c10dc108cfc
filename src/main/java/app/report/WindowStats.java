/*
 * Holds a score along with a before list and an after list. ClassLoadCheck resolves class names
 * through this class's loader.
 */
package app.report;

import java.util.List;

public final class WindowStats {
    public final double score;
    public final List before;
    public final List after;

    public WindowStats(double d, List list, List list2) {
        this.score = d;
        this.before = list;
        this.after = list2;
    }
}
