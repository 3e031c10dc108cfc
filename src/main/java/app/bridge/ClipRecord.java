package app.bridge;

import java.io.File;

import app.storage.ClipIdentity;

/**
 * The part of a clip file an answer streams: length bytes from start, of a file total bytes long.
 * source is the folder it was found in; identity and stamp say which recording it was.
 */
public final class ClipRecord {
    public final File file;
    public final long start;
    public final long length;
    public final long total;
    public final File source;
    public final ClipIdentity identity;
    public Object stamp;

    public ClipRecord(File file, long start, long length, long total, File source, ClipIdentity identity) {
        this.file = file;
        this.start = start;
        this.length = length;
        this.total = total;
        this.source = source;
        this.identity = identity;
    }
}
