// The card probe's process group: ProcessKiller (terminateCardProbeGroup) kills a probe's group only when its
// leader's /proc stat line shows it leading its own group in this process's session, and not this process's group.
package app.storage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConnectionState {
    // After the command name: state, parent pid, process group, session.
    public static final Pattern PATTERN = Pattern.compile("^\\s*\\S+\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)");

    private ConnectionState() {
    }

    // {parent, group, session} from a stat line, or null when it does not parse.
    static long[] groupFields(String stat) {
        int end = stat.lastIndexOf(')');
        if (end < 0) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(stat.substring(end + 1));
        if (!matcher.find()) {
            return null;
        }
        return new long[]{Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)), Long.parseLong(matcher.group(3))};
    }

    public static boolean isSameGroup(int leader, String leaderStat, String selfStat) {
        long[] probe = groupFields(leaderStat);
        long[] self = groupFields(selfStat);
        if (probe == null || self == null) {
            return false;
        }
        return probe[1] == leader && probe[2] == self[2] && probe[1] != self[1];
    }
}
