package app.vehicle;

/**
 * One getter the vehicle report calls on a BYD device: its method name, a row label (null for
 * "Device.method"), whether it must return a String, and how its answer is worded.
 */
public final class CheckSpec {
    public final String name;
    public final String label;
    public final boolean returnsString;
    public final q0.l_2 mapper;

    public CheckSpec(String name, String label, boolean returnsString, q0.l_2 mapper) {
        this.name = name;
        this.label = label;
        this.returnsString = returnsString;
        this.mapper = mapper;
    }
}
