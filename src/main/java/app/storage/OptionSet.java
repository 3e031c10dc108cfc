// One setting's default value and the values it may take.
package app.storage;

import java.util.List;

public final class OptionSet {
    public final String defaultValue;
    public final List values;

    public OptionSet(String defaultValue, List values) {
        this.defaultValue = defaultValue;
        this.values = values;
    }
}
