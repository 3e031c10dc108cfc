package app.vehicle;

import java.util.List;

/** One BYD device the vehicle report probes: its label, its class and the getters to try on it. */
public final class DeviceSpec {
    public final String name;
    public final String className;
    public final List checks;

    public DeviceSpec(String name, String className, List checks) {
        this.name = name;
        this.className = className;
        this.checks = checks;
    }
}
