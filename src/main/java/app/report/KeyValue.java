package app.report;

public final class KeyValue {
    public final String subject;
    public final String cost;
    public final int amount;

    /**
     * Argument order is order, key, value, unlike the field order.
     */
    public KeyValue(int n2, String string, String string2) {
        r0.h_2.e(string2, "value");
        this.subject = string;
        this.cost = string2;
        this.amount = n2;
    }
}
