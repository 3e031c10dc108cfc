// Renamed kotlin.io.FilePathComponents, as the first commit calls it: file is the root, segments the names below it.
package app.files;

import java.io.File;
import java.util.List;

import kotlin.io.FilePathComponents;

public final class PathInfo {
    public final File file;
    public final List<File> segments;

    public PathInfo(FilePathComponents components) {
        this.file = components.getRoot();
        this.segments = components.getSegments();
    }
}
