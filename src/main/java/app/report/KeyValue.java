package app.report;

public final class KeyValue {
    public final String key;
    public final String value;
    public final int order;

    /**
     * Argument order is order, key, value, unlike the field order.
     */
    public KeyValue(int n2, String string, String string2) {
        r0.h_2.e(string2, "value");
        this.key = string;
        this.value = string2;
        this.order = n2;
    }
}
