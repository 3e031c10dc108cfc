// Renamed kotlin.io.FilesKt.readLines, as the first commit calls it.
package app.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class FileUtils {
    private FileUtils() {
    }

    public static ArrayList<String> readLines(File file) throws IOException {
        return (ArrayList<String>) FilesKt.readLines(file, Charsets.UTF_8);
    }
}
