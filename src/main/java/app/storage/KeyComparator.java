// Orders clip lists newest first: kind 0 parsed clips by start time, kind 2 listed clips by the
// date and time in their names; equal keys by name.
package app.storage;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KeyComparator implements Comparator {
    private static final Pattern STAMP = Pattern.compile("\\d{8}_\\d{6}");
    public final int kind;

    public KeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0: {
                Asset first = (Asset) a;
                Asset second = (Asset) b;
                int order = Long.compare(second.durationMs, first.durationMs);
                return order != 0 ? order : second.name.compareTo(first.name);
            }
            default: {
                ClipEntry first = (ClipEntry) a;
                ClipEntry second = (ClipEntry) b;
                int order = stamp(second.name).compareTo(stamp(first.name));
                return order != 0 ? order : second.name.compareTo(first.name);
            }
        }
    }

    private static String stamp(String name) {
        Matcher matcher = STAMP.matcher(name);
        return matcher.find() ? matcher.group() : "";
    }
}
