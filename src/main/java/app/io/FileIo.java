// Renamed kotlin.io.FilesKt, as the first commit calls it; each member hands on to the real function
// (pathOf and pathKey are invariantSeparatorsPath). Reads and writes declare the IOException they can
// throw, except readText, which throws it undeclared as Kotlin does (a caller reads a crash file uncaught).
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileIo {
    private FileIo() {
    }

    public static String readText(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    public static byte[] readBytes(File file) throws IOException {
        return FilesKt.readBytes(file);
    }

    public static ArrayList<String> readLines(File file) throws IOException {
        return (ArrayList<String>) FilesKt.readLines(file, Charsets.UTF_8);
    }

    public static void writeText(File file, String text) throws IOException {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }

    public static void appendText(File file, String text) throws IOException {
        FilesKt.appendText(file, text, Charsets.UTF_8);
    }

    public static String pathOf(File file) {
        return FilesKt.getInvariantSeparatorsPath(file);
    }

    public static String pathKey(File file) {
        return FilesKt.getInvariantSeparatorsPath(file);
    }

    public static File normalize(File file) {
        return FilesKt.normalize(file);
    }
}
