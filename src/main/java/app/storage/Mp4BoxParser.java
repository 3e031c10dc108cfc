// The folder pruner's room check for a card folder: how many bytes the volume lacks for the recorder's current
// cache file. Zero or less means the card has room, so a refused write there points at the FAT32 folder limit.
package app.storage;

import java.io.File;

public final class Mp4BoxParser {
    private Mp4BoxParser() {
    }

    public static Long remainingQuota(File dir, File cacheFile) {
        long needed = cacheFile != null && cacheFile.isFile() ? cacheFile.length() : 0L;
        return needed - dir.getUsableSpace();
    }
}
