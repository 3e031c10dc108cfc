/*
 * Immutable pair of a directory and a byte count named minFreeBytes.
 */
package app.storage;

import java.io.File;

public final class StorageTarget {
    public final File dir;
    public final long minFreeBytes;

    public StorageTarget(File dir, long minFreeBytes) {
        this.dir = dir;
        this.minFreeBytes = minFreeBytes;
    }
}
