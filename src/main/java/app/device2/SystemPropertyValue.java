// A system property's value by name, null when unset or unreadable.
package app.device2;

import app.strike.StrikeUtilsKt;

public final class SystemPropertyValue {
    private SystemPropertyValue() {
    }

    public static final String getProperty(String key) {
        return StrikeUtilsKt.getSystemProperty(key);
    }
}
