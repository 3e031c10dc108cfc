/*
 * Holds the shared pattern texts for reading display device lines: the name and size, density,
 * type, owner with uid, state and flag names. It also holds a list of display tags and a
 * turn-signal pattern.
 */
package app.report;

import java.util.ArrayList;

public abstract class DisplayPatterns {
    public static final x0.i_2 DISPLAY_INFO_PATTERN = new x0.i_2("DisplayDeviceInfo\\{\"([^\"]*)\":.*?(\\d+) x (\\d+)");

    public static final x0.i_2 DENSITY_PATTERN = new x0.i_2("density (\\d+)");

    public static final x0.i_2 TYPE_PATTERN = new x0.i_2("type ([A-Z_]+)");

    public static final x0.i_2 OWNER_PATTERN = new x0.i_2("owner ([\\w.]+) \\(uid (\\d+)\\)");

    public static final x0.i_2 STATE_PATTERN = new x0.i_2("state ([A-Z_]+)");

    public static final x0.i_2 FLAG_PATTERN = new x0.i_2("FLAG_[A-Z_]+");

    /**
     * The pipe-separated tag names, with "single_os" added as the last entry.
     */
    public static final ArrayList SINGLE_OS_TAGS = e0.m_2.b0(x0.l_2.b0("fission|cluster|projection|instrument|xdja|qnx|hud", new char[]{'|'}, 0, 6), "single_os");

    /**
     * The pattern text wants a name at the start or after an underscore, so a match inside a
     * longer word is not counted.
     */
    public static final x0.i_2 TURN_SIGNAL_PATTERN = new x0.i_2("(^|_)(TURN_(LIGHT|SIGNAL|LAMP)|HAZARD|DOUBLE_FLASH|EMERGENCY_WARNING)", 0);
}
