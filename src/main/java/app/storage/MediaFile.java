// One row of a user's MediaStore Files table, as MediaStoreClient reads it.
package app.storage;

public final class MediaFile {
    public final long id;
    public final String name;
    public final long size;
    public final long modified;
    public final boolean isPending;
    public final boolean isDirectory;

    public MediaFile(long id, String name, long size, long modified, boolean isPending, boolean isDirectory) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.isPending = isPending;
        this.isDirectory = isDirectory;
    }
}
