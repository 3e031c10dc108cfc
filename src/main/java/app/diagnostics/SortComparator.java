// The orderings the report, notification, event and storage code sort by, chosen by kind:
// 1 and 12 map entries by key; 2 files by name; 3 and 4 notification events oldest first; 5 queued
// notification files oldest first; 6 and 7 (name, CPU) rows busiest first; 8 counted reasons most
// frequent first; 9 and 10 timeline items by time; 18 score costs largest first; 19 scan results strongest
// first; 21 and 22 event clips newest first by the time
// in their names; 23 event marks by time.
package app.diagnostics;

import app.device2.WifiNetworkInfo;
import app.events.EventMark;
import app.lang.Pair;
import app.report.KeyValue;
import app.report.TimestampedItem;
import app.storage.ClipEntry;
import app.storage.FileEntry;
import app.strike2.Event;
import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SortComparator implements Comparator {
    private static final Pattern STAMP = Pattern.compile("\\d{8}_\\d{6}");
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 1:
            case 12:
                return ((Comparable) ((Map.Entry) a).getKey()).compareTo(((Map.Entry) b).getKey());
            case 2:
                return ((File) a).getName().compareTo(((File) b).getName());
            case 3:
            case 4:
                return Long.compare(((Event) a).createdAtMs, ((Event) b).createdAtMs);
            case 5:
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            case 6:
            case 7:
                return Double.compare(((Number) ((Pair) b).second).doubleValue(), ((Number) ((Pair) a).second).doubleValue());
            case 8: {
                int order = Integer.compare(((Number) ((Map.Entry) b).getValue()).intValue(), ((Number) ((Map.Entry) a).getValue()).intValue());
                return order != 0 ? order : ((String) ((Map.Entry) a).getKey()).compareTo((String) ((Map.Entry) b).getKey());
            }
            case 9:
            case 10:
                return Long.compare(((TimestampedItem) a).timestamp, ((TimestampedItem) b).timestamp);
            case 18:
                return Integer.compare(((KeyValue) b).amount, ((KeyValue) a).amount);
            case 19:
                return Integer.compare(((WifiNetworkInfo) b).level, ((WifiNetworkInfo) a).level);
            case 21:
                return newestFirst(((ClipEntry) a).name, ((ClipEntry) b).name);
            case 22:
                return newestFirst(((FileEntry) a).name, ((FileEntry) b).name);
            case 23:
                return Long.compare(((EventMark) a).atMs, ((EventMark) b).atMs);
            default:
                throw new IllegalStateException("no ordering of kind " + this.kind);
        }
    }

    private static int newestFirst(String first, String second) {
        int order = stamp(second).compareTo(stamp(first));
        return order != 0 ? order : second.compareTo(first);
    }

    private static String stamp(String name) {
        Matcher matcher = STAMP.matcher(name);
        return matcher.find() ? matcher.group() : "";
    }
}
