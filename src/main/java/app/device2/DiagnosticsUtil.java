/*
 * Turns command output and state values into indented text lines for a diagnostics report.
 * runCommand runs a command under a kill timeout and collects its output lines. filterLines and
 * tailLines cut that output down. section, describeSet, describeState and diffSets format values
 * and changes as readable lines. The only shared state is the set of precompiled patterns.
 */
package app.device2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.strike.SetUtils;
import app.consumers.LineCollector;
import app.functions.HeadersBuilder;
import app.io.BufferedReaders;
import app.text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import net.Lines;

public abstract class DiagnosticsUtil {
    /**
     * Matches digits, a dash, then digits and dots, as in 12-3.4.
     */
    public static final Pattern2 versionPattern = new Pattern2("\\d+-[\\d.]+");
    /**
     * In filterLines, only lines that start with two digits, a dash, two digits, a space and an
     * hh:mm:ss time count as log lines.
     */
    public static final Pattern2 timestampPattern = new Pattern2("^\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
    public static final Pattern2 storagePattern = new Pattern2("vold|storagemanager|mediaprovider|externalstorage|\\busb|sdcard|udisk|mount|media_rw|fuse|\\bdisk", 0);
    public static final Pattern2 mediaPattern = new Pattern2("MediaStore: Examining volume|ExternalStorage: After updating volumes|installd: Found|Leveldb|ApkAssets");
    public static final Pattern2 usbPattern = new Pattern2("usb|scsi|\\bsd[a-z]\\b|mmc|xhci|dwc|vbus|\\bhub\\b|fat|ntfs", 0);

    /**
     * Maps a three-way flag: TRUE becomes on, FALSE becomes off, and null becomes state unknown.
     */
    public static final String describeState(Boolean bool) {
        if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
            return "on";
        }
        if (Intrinsics.areEqual(bool, Boolean.FALSE)) {
            return "off";
        }
        if (bool != null) {
            throw new NoWhenBranchMatchedException();
        }
        return "state unknown";
    }

    // Runs the command under a hard 8 s timeout and returns its merged output lines, or null on failure.
    public static final ArrayList runCommand(String... args) {
        try {
            HeadersBuilder builder = new HeadersBuilder(5);
            ArrayList list = builder.namesAndValues;
            // The full command is timeout -s KILL 8 followed by args, so the child is killed after
            // 8 seconds.
            builder.add("timeout");
            builder.add("-s");
            builder.add("KILL");
            builder.add("8");
            builder.addAll(args);
            String[] command = (String[]) list.toArray(new String[list.size()]);
            // stderr is merged into stdout so error messages arrive among the returned lines.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream inputStream = process.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            Charset charset = Charsets.UTF_8;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
            ArrayList lines = new ArrayList();
            try {
                // All output is read before waitFor, so the child cannot stall on a full pipe.
                Lines.forEachLine(reader, new LineCollector(lines, 1));
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    BufferedReaders.closeSafely(reader, th);
                    throw th2;
                }
            }
            reader.close();
            // 124: timeout expired, 137: killed by SIGKILL
            if (SetUtils.setOf(new Integer[]{124, 137}).contains(process.waitFor())) {
                return Joiner.append(lines, "cut off after 8 s");
            }
            // Any other exit code, whether success or failure, returns the lines unchanged.
            return lines;
        } catch (IOException unused) {
            return null;
        } catch (InterruptedException unused) {
            // Restores the interrupt flag that waitFor cleared when it threw.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static final String describeSet(Set set) {
        if (set == null) {
            return "unreadable";
        }
        if (set.isEmpty()) {
            return "none";
        }
        return Joiner.join(set, ", ", null, null, null, 62);
    }

    /**
     * Returns at most i matching lines, taken from the end. When no line carries a stamp, the
     * output is treated as an error message and only its first two meaningful lines come back,
     * each prefixed with not readable.
     */
    public static final List filterLines(ArrayList arrayList, Pattern2 wanted, int i) {
        Intrinsics.checkNotNullParameter(wanted, "wanted");
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (timestampPattern.containsMatchIn((String) next)) {
                arrayList2.add(next);
            }
        }
        if (arrayList2.isEmpty()) {
            ArrayList arrayList3 = new ArrayList();
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Object next2 = it2.next();
                String str = (String) next2;
                // Blank lines and lines starting with nine dashes are skipped when picking the
                // error lines.
                if (!Strings.isBlank(str) && !StringUtils.startsWith(str, "---------", false)) {
                    arrayList3.add(next2);
                }
            }
            Iterable firstLines = Joiner.take(arrayList3, 2);
            ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(firstLines, 10));
            Iterator it3 = firstLines.iterator();
            while (it3.hasNext()) {
                arrayList4.add("not readable: " + ((String) it3.next()));
            }
            return arrayList4;
        }
        ArrayList arrayList5 = new ArrayList();
        Iterator it4 = arrayList2.iterator();
        while (it4.hasNext()) {
            Object next3 = it4.next();
            String str2 = (String) next3;
            // Lines that mention strike in any letter case are dropped, along with lines that do
            // not match wanted.
            if (wanted.containsMatchIn(str2) && !Strings.contains(str2, "strike", true)) {
                arrayList5.add(next3);
            }
        }
        // Example: five matching lines and i of 2 return the fourth and fifth.
        return Joiner.takeLast(arrayList5, i);
    }

    /**
     * Keeps whole trailing lines whose UTF-8 size fits within i bytes, counting one extra byte per
     * line for its newline.
     */
    public static final String tailLines(int i, String str) {
        List lines = Strings.split(Strings.trimEnd(str, '\n'), new char[]{'\n'}, 0, 6);
        int size = lines.size();
        int i2 = 0;
        while (size > 0) {
            String str2 = (String) lines.get(size - 1);
            byte[] bytes = str2.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // Example: lines a, bb, ccc with i of 6. ccc adds 4, then bb brings the total to 7,
            // which is over 6, so only ccc is kept. If the last line alone is larger than i,
            // nothing is kept.
            i2 += bytes.length + 1;
            if (i2 > i) {
                break;
            }
            size--;
        }
        // Lines that start with a space are skipped at the cut, so the tail never begins inside an
        // indented block.
        while (size < lines.size() && StringUtils.startsWith((String) lines.get(size), " ", false)) {
            size++;
        }
        List subList = lines.subList(size, lines.size());
        return Joiner.join(subList, "", null, null, new LineTransforms(5), 30);
    }

    /**
     * Builds a name: header followed by the items indented two spaces; a null list means could not
     * be run, and an empty list gives a nothing line.
     */
    public static final ArrayList section(String str, List list) {
        List header = Lines.of(str + ":");
        List body;
        if (list == null) {
            body = Lines.of("  could not be run");
        } else if (list.isEmpty()) {
            body = Lines.of("  nothing");
        } else {
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add("  " + ((String) it.next()));
            }
            body = arrayList;
        }
        return Joiner.concat(header, body);
    }

    /**
     * Equal sets give no lines, including when both are null. Items only in the first set get
     * suffix str3, items only in the second set get str2, and first-set items are listed first.
     */
    public static final List diffSets(String str, String str2, String str3, Set set, Set set2) {
        if (Intrinsics.areEqual(set, set2)) {
            return EmptyLists.EMPTY;
        }
        // This check comes before the first-set check, so a null second set reports the sets as
        // unreadable whatever the first set holds.
        if (set2 == null) {
            return Lines.of(str.concat("s could not be read"));
        }
        if (set == null) {
            return Lines.of(str + "s readable again: " + describeSet(set2));
        }
        Iterable minus = SetUtils.minus(set, set2);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(minus, 10));
        Iterator it = minus.iterator();
        while (it.hasNext()) {
            // Example: str is disk, the sets are {a, b} and {b, c}, str2 is added and str3 is
            // removed, which gives disk a removed and then disk c added.
            arrayList.add(str + " " + ((String) it.next()) + " " + str3);
        }
        Iterable minus2 = SetUtils.minus(set2, set);
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(minus2, 10));
        Iterator it2 = minus2.iterator();
        while (it2.hasNext()) {
            arrayList2.add(str + " " + ((String) it2.next()) + " " + str2);
        }
        return Joiner.concat(arrayList, arrayList2);
    }
}
