package app.report;

public final class LogRange {
    public final long from;
    public final long to;
    public final String end;

    /**
     * Argument order is from, end, to, which differs from the field order.
     */
    public LogRange(long l2, String string, long l3) {
        r0.h_2.e(string, "end");
        this.from = l2;
        this.to = l3;
        this.end = string;
    }
}
