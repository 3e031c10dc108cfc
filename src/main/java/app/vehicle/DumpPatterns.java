/*
 * Holds the regular expressions used to read a service dump as text, covering hex property ids,
 * status, timestamp, single int or float values, event counts, name lines and process lines. Two
 * labelled lists pair readable names with property ids for the power and ready reports, and the
 * helpers format ids, row and event counts, and failed dump output.
 */
package app.vehicle;

import util.Strings;

import java.util.List;

public abstract class DumpPatterns {
    public static final x0.i_2 lastEventPattern = new x0.i_2("lastEvent:Property:0x([0-9a-fA-F]+),");
    /**
     * The comma or line-edge anchors make status a whole field, so "status: -1," matches while
     * "laststatus: 2" does not.
     */
    public static final x0.i_2 statusPattern = new x0.i_2("(?:^|,)\\s*status:\\s*(-?\\d+)\\s*(?:,|$)");
    public static final x0.i_2 timestampPattern = new x0.i_2("(?:^|,)\\s*timestamp:\\s*(\\d+)\\s*(?:,|$)");
    /**
     * The array must hold exactly one value: "int32Values: [7]" matches, "int32Values: [7, 8]"
     * does not.
     */
    public static final x0.i_2 int32ValuesPattern = new x0.i_2("\\bint32Values:\\s*\\[\\s*(-?\\d+)\\s*]");
    public static final x0.i_2 floatValuesPattern = new x0.i_2("\\bfloatValues:\\s*\\[\\s*([-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)\\s*]");
    public static final x0.i_2 eventCountPattern = new x0.i_2("\\bevent count:\\s*(\\d+)");
    /**
     * The lookbehind skips the lastEvent entries that lastEventPattern reads, so only named
     * property rows match here.
     */
    public static final x0.i_2 propertyNamePattern = new x0.i_2("(?<!lastEvent:)Property:0x([0-9a-fA-F]+)\\s*,\\s*Property name:\\s*([A-Za-z][A-Za-z0-9_]*)");
    /**
     * Matches a whole line, e.g. "SPEED=0x1a" gives the name SPEED and hex digits 1a.
     */
    public static final x0.i_2 keyValuePattern = new x0.i_2("^([A-Za-z][A-Za-z0-9_]*)=0x([0-9a-fA-F]+)$");
    /**
     * A stem must start the name or follow an underscore and has no end boundary, so "BATTERY_SOC"
     * and "GEARBOX" match while "ASOC" does not.
     */
    public static final x0.i_2 signalNamePattern = new x0.i_2("(?:^|_)(?:GEAR|LOCK|SOC|POWER|READY|BRAKE|SPEED|TURN|VOLTAGE|CHARG)");
    public static final x0.i_2 powerModePattern = new x0.i_2("\\bcurrent\\b.*\\d+\\s*=\\s*PowerMode", 0);
    public static final x0.i_2 processPattern = new x0.i_2("^\\s*(\\S+)\\s+(com\\.android\\.car|system_server)\\s*$");
    // Labelled vehicle property ids
    public static final List powerSignals = e0.n_2.w(new d0.b_2[]{new d0.b_2("Battery % (Overdrive source)", 559957024), new d0.b_2("Charge state", 557860380), new d0.b_2("Charging gun", 557855751), new d0.b_2("Charging power", 559952904), new d0.b_2("Accelerator depth", 557845760), new d0.b_2("Brake depth", 557845761)});
    public static final List readySignals = e0.n_2.w(new d0.b_2[]{new d0.b_2("Power level", 557862927), new d0.b_2("Ready", 557863013), new d0.b_2("EV ready", 557863057), new d0.b_2("Brake pedal", 557857285)});

    /**
     * toHexString gives lowercase digits without padding, so 255 becomes "0xff" and -1 becomes
     * "0xffffffff".
     */
    public static final String formatHex(int i) {
        return Strings.concat("0x", Integer.toHexString(i));
    }

    public static final String describeEventCount(DumpSummary summary) {
        int i = summary.rowCount;
        // Only exactly 1 is singular, so a count of 0 reads "0 rows".
        String str = i == 1 ? "row" : "rows";
        Number number = summary.eventCount;
        String f = number != null ? Strings.concatNumber(number.longValue(), " events") : null;
        if (f == null) {
            f = "event count not listed";
        }
        return i + " " + str + ", " + f;
    }

    /** Explains a failed dump, or returns null when the output does not look like a failure. */
    public static final String describeDumpError(String str) {
        // The first marker found decides the label, so output that contains both a denial and a
        // timeout reads "denied".
        String str2;
        if (str == null || x0.l_2.N(str)) {
            str2 = "nothing came back";
        } else if (x0.l_2.D(str, "Permission Denial", true)) {
            str2 = "denied";
        } else if (x0.l_2.D(str, "Can't find service", true)) {
            str2 = "service missing";
        } else if (x0.l_2.D(str, "DUMP TIMEOUT", true)) {
            str2 = "dump timed out";
        } else {
            if (!x0.l_2.D(str, "Error dumping service", true)) {
                // Null tells the caller the text is not one of the recognized failures.
                return null;
            }
            str2 = "error while dumping";
        }
        // The app's own uid is appended so that a denial can be matched to the identity that asked
        // for the dump.
        return str2 + ", read as uid " + android.os.Process.myUid();
    }
}
