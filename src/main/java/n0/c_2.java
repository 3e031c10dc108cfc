// Minified name for kotlin.io.FilesKt, as the first commit calls it; each member hands on to the real
// function (r is invariantSeparatorsPath). Reads and writes declare the IOException they can throw.
package n0;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class c_2 {
    private c_2() {
    }

    /** invariantSeparatorsPath */
    public static String r(File file) {
        return FilesKt.getInvariantSeparatorsPath(file);
    }

    /** readBytes */
    public static byte[] t(File file) throws IOException {
        return FilesKt.readBytes(file);
    }

    /** readLines */
    public static ArrayList<String> u(File file) throws IOException {
        return (ArrayList<String>) FilesKt.readLines(file, Charsets.UTF_8);
    }

    /** readText */
    public static String v(File file, Charset charset) throws IOException {
        return FilesKt.readText(file, charset);
    }

    /** writeBytes */
    public static void w(File file, byte[] bytes) throws IOException {
        FilesKt.writeBytes(file, bytes);
    }

    /** writeText */
    public static void x(File file, String text) throws IOException {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
