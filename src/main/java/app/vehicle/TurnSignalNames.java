/*
 * Holds a pattern of turn, indicator, hazard and flash words matched as alternatives, and three
 * light-state getter method names.
 */
package app.vehicle;

import app.strike.StrikeUtilsKt;
import app.text.Pattern2;
import java.util.Set;

public abstract class TurnSignalNames {
    public static final Pattern2 turnSignalPattern = new Pattern2("turn|indicat|hazard|flash|emergency|double_flash", 0);
    public static final Set turnSignalMethods = StrikeUtilsKt.setOf(new String[]{"getTurnLightFlashState", "getDoubleFlashLightState", "getTurnLightState"});
}
