// Stands in, under Robolectric (a shadow named in robolectric.properties), for the descriptor calls of Android's
// libcore Linux that the phone's clip transfers make (PhoneClipStorage): Robolectric's Linux opens no folder, answers
// fstat of a descriptor with nothing, and leaves stat without device and inode. Here a folder opens as a descriptor
// of its own (O_NOFOLLOW refuses a link), a path under /proc/self/fd/<n>/ of such a folder opens the entry within it,
// fstat, stat and lstat give the file's own device, inode, mode, size and times, and close lets it go. Every other
// call stays Robolectric's. ParcelFileDescriptors of these descriptors are stubs.os.DescriptorCopies.
package stubs.os;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;
import android.system.StructTimespec;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false, minSdk = 26)
public class Descriptors extends ShadowLinux {
    /** An open descriptor: its file or folder, the file it reads (none for a folder), and its number for a folder. */
    static final class Entry {
        final Path path;
        final RandomAccessFile file;
        final int number;

        Entry(Path path, RandomAccessFile file, int number) {
            this.path = path;
            this.file = file;
            this.number = number;
        }
    }

    private static final Map<FileDescriptor, Entry> OPEN = new IdentityHashMap<>();
    /** Folder descriptors get numbers no real descriptor has. */
    private static int nextFolder = 1 << 20;

    static Entry entry(FileDescriptor descriptor) {
        synchronized (OPEN) {
            return OPEN.get(descriptor);
        }
    }

    /** Opens the path as a new descriptor of the descriptors kept here. */
    static FileDescriptor open(Path path) throws IOException {
        synchronized (OPEN) {
            if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                FileDescriptor folder = new FileDescriptor();
                OPEN.put(folder, new Entry(path, null, nextFolder++));
                return folder;
            }
            RandomAccessFile file = new RandomAccessFile(path.toFile(), "r");
            OPEN.put(file.getFD(), new Entry(path, file, -1));
            return file.getFD();
        }
    }

    /** The number /proc/self/fd knows the descriptor by: a folder's own, or a real descriptor of the same file. */
    static int number(Entry entry) throws IOException {
        if (entry.number >= 0) {
            return entry.number;
        }
        Path target = entry.path.toRealPath();
        try (Stream<Path> links = Files.list(Path.of("/proc/self/fd"))) {
            for (Path link : (Iterable<Path>) links::iterator) {
                try {
                    if (Files.readSymbolicLink(link).equals(target)) {
                        return Integer.parseInt(link.getFileName().toString());
                    }
                } catch (IOException e) {
                    // a descriptor closed meanwhile
                }
            }
        }
        throw new IOException("no descriptor of " + target);
    }

    /** A path under a folder descriptor kept here, as the file system knows it; null for any other path. */
    private static Path resolve(String path) {
        if (!path.startsWith("/proc/self/fd/")) {
            return null;
        }
        String rest = path.substring("/proc/self/fd/".length());
        int slash = rest.indexOf('/');
        String number = slash < 0 ? rest : rest.substring(0, slash);
        synchronized (OPEN) {
            for (Entry entry : OPEN.values()) {
                if (String.valueOf(entry.number).equals(number)) {
                    return slash < 0 ? entry.path : entry.path.resolve(rest.substring(slash + 1));
                }
            }
        }
        return null;
    }

    @Override
    @Implementation
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        Path within = resolve(path);
        Path target = within != null ? within : Path.of(path);
        if (within == null && !Files.isDirectory(target)) {
            return super.open(path, flags, mode);
        }
        if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(target)) {
            throw new ErrnoException("open", OsConstants.ELOOP);
        }
        if (!Files.exists(target)) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        }
        try {
            return open(target);
        } catch (IOException e) {
            throw new ErrnoException("open", OsConstants.EIO);
        }
    }

    @Implementation
    protected void close(FileDescriptor descriptor) throws ErrnoException {
        Entry entry;
        synchronized (OPEN) {
            entry = OPEN.remove(descriptor);
        }
        if (entry != null && entry.file != null) {
            try {
                entry.file.close();
            } catch (IOException e) {
                throw new ErrnoException("close", OsConstants.EIO);
            }
        }
    }

    @Override
    @Implementation
    protected StructStat fstat(FileDescriptor descriptor) throws ErrnoException {
        Entry entry = entry(descriptor);
        return entry == null ? super.fstat(descriptor) : stat(entry.path, true);
    }

    @Override
    @Implementation
    public StructStat stat(String path) throws ErrnoException {
        return stat(Path.of(path), true);
    }

    @Override
    @Implementation
    protected StructStat lstat(String path) throws ErrnoException {
        return stat(Path.of(path), false);
    }

    private static StructStat stat(Path path, boolean follow) throws ErrnoException {
        Map<String, Object> unix;
        try {
            unix = follow ? Files.readAttributes(path, "unix:*") : Files.readAttributes(path, "unix:*", LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            throw new ErrnoException("stat", new File(path.toString()).exists() ? OsConstants.EACCES : OsConstants.ENOENT);
        }
        long size = (Long) unix.get("size");
        return new StructStat((Long) unix.get("dev"), (Long) unix.get("ino"), (Integer) unix.get("mode"), (Integer) unix.get("nlink"),
                (Integer) unix.get("uid"), (Integer) unix.get("gid"), (Long) unix.get("rdev"), size, time(unix.get("lastAccessTime")),
                time(unix.get("lastModifiedTime")), time(unix.get("ctime")), 4096L, (size + 511L) / 512L);
    }

    private static StructTimespec time(Object fileTime) {
        java.time.Instant instant = ((FileTime) fileTime).toInstant();
        return new StructTimespec(instant.getEpochSecond(), instant.getNano());
    }
}
