/*
 * Shared colours; ALERT_RED is the opaque fill of the deterrent layer.
 */
package app.events;

import android.graphics.Color;

public abstract class Palette {
    public static final int ALERT_RED = Color.rgb(190, 20, 20);
}
