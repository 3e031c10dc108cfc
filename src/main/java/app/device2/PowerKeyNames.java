/*
 * Holds two spellings of one name, differing only in first-letter case.
 */
package app.device2;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class PowerKeyNames {
    public static final Set powerKeyNames = SetsKt.setOf(new String[]{"TurnBacklightOn", "turnBacklightOn"});
}
