package app.device2;

public enum PowertrainMode {
    /**
     * timeoutMillis is in milliseconds: 5000 for hybrid, 1000 for electric.
     */
    HYBRID("hybrid", 785383436, 2, 5000),
    ELECTRIC("electric", 861929534, 1, 1000);

    public final String label;
    public final int code;
    public final int level;
    public final long timeoutMillis;

    PowertrainMode(String str, int i, int i2, long j) {
        this.label = str;
        this.code = i;
        this.level = i2;
        this.timeoutMillis = j;
    }

}
