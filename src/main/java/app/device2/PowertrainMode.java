/*
 * Two fixed modes, each carrying a text label, an int status key, an int awake value and a
 * millisecond poll interval (5000 for HYBRID, 1000 for ELECTRIC).
 */
package app.device2;

public enum PowertrainMode {
    HYBRID("hybrid", 785383436, 2, 5000),
    ELECTRIC("electric", 861929534, 1, 1000);

    public final String label;
    public final int statusKey;
    public final int awakeValue;
    public final long pollMs;

    PowertrainMode(String str, int i, int i2, long j) {
        this.label = str;
        this.statusKey = i;
        this.awakeValue = i2;
        this.pollMs = j;
    }

}
