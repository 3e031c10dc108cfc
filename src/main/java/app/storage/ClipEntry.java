// One clip of a folder listing: its size, its name and the FAT32 folder entries it and its side
// files take.
package app.storage;

public class ClipEntry {
    public final long size;
    public final String name;
    public final int fileCount;

    public ClipEntry(long size, String name, int fileCount) {
        this.size = size;
        this.name = name;
        this.fileCount = fileCount;
    }
}
