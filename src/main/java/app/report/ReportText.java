/*
 * Produces report text and files. `appendField` writes indented label and value entries,
 * `capAtOneMegabyte` limits a text's UTF-8 size, and `zipEntries` packs name and text pairs into
 * an in-memory zip archive.
 */
package app.report;

import app.lang.Pair;
import app.functions.Intrinsics;
import app.strike.Joiner;
import app.strike2.CommonUtils;
import kotlin.text.Charsets;
import app.text.Pattern2;
import app.text.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ReportText {
    /**
     * This is not anchored, so it finds the timeout message inside a longer line.
     */
    public static final Pattern2 noAnswerPattern = new Pattern2("did not answer in \\d+ s");

    /** Writes "label: first line" and indents every further line of the value. */
    public static final void appendField(StringBuilder sb, String label, String value) {
        String trimmed = Strings.trim(value).toString();
        if (trimmed.length() == 0) {
            // A blank value shows as an em dash. A value of "a\nb" gives "label: a" and then "
            // b".
            trimmed = "—";
        }
        List lines = Strings.lines(trimmed);
        sb.append(label).append(": ").append((String) Joiner.first(lines)).append('\n');
        for (Object line : Joiner.tail(lines)) {
            sb.append("    ").append((String) line).append('\n');
        }
    }

    public static final String capAtOneMegabyte(String text) {
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        // The limit is counted in UTF-8 bytes, not characters.
        if (bytes.length <= 1048576) {
            return text;
        }
        String head = new String(bytes, 0, 1048576, Charsets.UTF_8);
        // A cut at 1048576 bytes can split a multi-byte character. The text is cut back to its
        // last line break, so only whole lines remain, unless the head has no line break at all.
        return Strings.substringBeforeLast(head, '\n', head) + "\n(cut at 1 MB)\n";
    }

    public static final byte[] zipEntries(List entries) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
        try {
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                String name = (String) pair.first;
                // ZipOutputStream throws a ZipException on a duplicate entry name.
                zipOutputStream.putNextEntry(new ZipEntry(name));
                byte[] bytes = ((String) pair.second).getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                zipOutputStream.write(bytes);
                zipOutputStream.closeEntry();
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                // On failure, the stream is closed with the original error attached, and that
                // error is rethrown.
                CommonUtils.closeSafely(zipOutputStream, th);
            }
        }
        // Closing the stream writes the zip's central directory, so it must come before the bytes
        // are read.
        zipOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }
}
