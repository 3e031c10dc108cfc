// Renamed kotlin.io.FilesKt (normalize, writeBytes), as the first commit calls it; hands on to the real functions.
package app.files;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;

public final class Files {
    private Files() {
    }

    public static File normalize(File file) {
        return FilesKt.normalize(file);
    }

    public static void writeBytes(File file, byte[] bytes) throws IOException {
        FilesKt.writeBytes(file, bytes);
    }
}
