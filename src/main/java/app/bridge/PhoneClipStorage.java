/*
 * Opens recorded clip files from a storage volume and checks that each opened file is the one a
 * FileSlice describes. openPhoneClip maps the collection to a folder and requires the slice's file
 * to sit directly in that folder or its fallback twin under the slice root. It then opens the clip
 * through a non-local FileStore from the storage registry, or, for local storage, through
 * openFile. openFile climbs from the folder to the volume root and reopens downward one directory
 * at a time with O_NOFOLLOW via openAt. Both routes compare the opened file's identity with the
 * slice's and close the stream on mismatch.
 */
package app.bridge;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import android.system.StructTimespec;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.device.AppLog;
import app.io.FileIo;
import app.files.PathInfo;
import app.report.Durations;
import app.storage.CaptureRules;
import app.storage.ClipIdentity;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import kotlin.collections.CollectionsKt;
import app.strike.Lists;
import app.text.Strings;
import app.vehicle.RemoteHandler;

public abstract class PhoneClipStorage {
    /**
     * Relative clip folder paths that openFile accepts. The matched entry's segment count also
     * decides how many parent levels openFile climbs before walking back down.
     */
    public static final List storagePaths = Lists.listOf(new String[]{"Strike/clips", "Strike/events",
            "Strike/fallback/clips", "Strike/fallback/events"});

    /**
     * Never throws, so the finally blocks that call it cannot replace an exception already in
     * flight.
     */
    public static final void closeQuietly(FileDescriptor fileDescriptor) {
        try {
            Os.close(fileDescriptor);
        } catch (ErrnoException ignored) {
            AppLog.warn("Phone", "Could not close a storage handle", null);
        }
    }

    // Opens a path relative to an already open directory through its /proc/self/fd entry
    public static final FileDescriptor openAt(FileDescriptor directory, String name, int flags) throws IOException {
        // The duplicate gives the path a descriptor this method owns and closes. The caller keeps
        // ownership of the directory descriptor and of the returned one.
        ParcelFileDescriptor dup = ParcelFileDescriptor.dup(directory);
        FileDescriptor open;
        try {
            // Resolving /proc/self/fd/N/name makes the kernel start from the directory the
            // descriptor refers to, not from a path looked up again by name.
            open = Os.open("/proc/self/fd/" + dup.getFd() + "/" + name, flags, 0);
        } catch (ErrnoException e) {
            throw new IOException("Cannot open clip", e);
        } finally {
            try {
                dup.close();
            } catch (IOException ignored) {
                AppLog.warn("Phone", "Could not close a storage handle", null);
            }
        }
        return open;
    }

    public static final FileInputStream openPhoneClip(FileSlice slice, String collection, String name) {
        try {
            String folderName;
            // Only two values are accepted: recording maps to the clips folder and surveillance to
            // events; anything else throws.
            if (collection.equals("recording")) {
                folderName = "clips";
            } else {
                if (!collection.equals("surveillance")) {
                    throw new IOException("Invalid clip collection");
                }
                folderName = "events";
            }
            // Rejects empty, dot and dot-dot names and any name containing a separator, so the
            // name cannot leave the folder it is joined to.
            if (name.length() == 0 || name.equals(".") || name.equals("..") || Strings.contains(name, '/') || Strings.contains(name, '\\')) {
                throw new IOException("Invalid clip name");
            }
            // Candidates are the collection folder and the fallback collection folder under the
            // slice root, in that order.
            Iterable folders = Lists.listOf(new File[]{new File(new File(slice.root, "Strike"), folderName), new File(new File(new File(slice.root, "Strike"), "fallback"), folderName)});
            // Kotlin's collectionSizeOrDefault presizes the list to 2 here, since the argument is
            // a collection; 10 applies only to other iterables.
            ArrayList normalizedFolders = new ArrayList(CollectionsKt.collectionSizeOrDefault(folders, 10));
            Iterator it = folders.iterator();
            while (it.hasNext()) {
                File folder = (File) it.next();
                normalizedFolders.add(FileIo.normalize(folder.getAbsoluteFile()));
            }
            // The clip must sit directly inside one of the volume's clip folders
            File clipFolder = null;
            Iterator folderIterator = normalizedFolders.iterator();
            while (folderIterator.hasNext()) {
                File candidate = (File) folderIterator.next();
                File candidateFile = new File(candidate, name);
                // The slice's file must equal folder/name after normalization. For example,
                // root/…/clips/a.mp4 matches name a.mp4 in clips, while a file in a subfolder of
                // clips, or stored under another name, matches no candidate.
                if (candidateFile.equals(FileIo.normalize(slice.file.getAbsoluteFile()))) {
                    clipFolder = candidate;
                    break;
                }
            }
            if (clipFolder == null) {
                throw new IOException("Clip is outside the volume");
            }
            // A registered default storage may supply its own FileStore for the folder. When it is
            // absent or returns null, the folder is opened as local storage.
            RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
            FileStore store = remoteHandler != null ? remoteHandler.resolveDirectory(clipFolder) : null;
            if (store == null) {
                store = new LocalStorage(clipFolder);
            }
            if (!(store instanceof LocalStorage)) {
                ClipIdentity expectedIdentity = slice.identity;
                // A slice without a recorded identity is refused before anything is opened.
                if (expectedIdentity == null) {
                    throw new IOException("Clip identity unavailable");
                }
                FileInputStream inputStream = store.openInputStream(name);
                // Any failure after the open, including a mismatch, closes the stream before
                // rethrowing, so a caller only ever receives a verified stream.
                try {
                    ClipIdentity actualIdentity = store.getIdentity(name);
                    if (actualIdentity == null) {
                        throw new IOException("Clip identity unavailable");
                    }
                    if (!actualIdentity.equals(expectedIdentity)) {
                        throw new ClipIdentityMismatchException();
                    }
                    return inputStream;
                } catch (Exception e) {
                    inputStream.close();
                    throw e;
                }
            }
            // Local route: open through the descriptor walk, then take the identity from the open
            // descriptor itself rather than from the path.
            ParcelFileDescriptor.AutoCloseInputStream stream = openFile(clipFolder, name);
            try {
                ClipIdentity expectedIdentity = slice.identity;
                if (expectedIdentity == null) {
                    throw new IOException("Clip identity unavailable");
                }
                ClipIdentity actualIdentity = null;
                ParcelFileDescriptor dup = ParcelFileDescriptor.dup(stream.getFD());
                try {
                    // Reading attributes through this link follows it to the file held open, so
                    // the identity describes that file even if the path has since changed.
                    File descriptorLink = new File("/proc/self/fd/" + dup.getFd());
                    try {
                        BasicFileAttributes attributes = Files.readAttributes(descriptorLink.toPath(), BasicFileAttributes.class);
                        actualIdentity = CaptureRules.fileSnapshot(attributes);
                    } catch (IOException ignored) {
                    }
                } finally {
                    // The duplicate exists only for the attribute read; the stream keeps and later
                    // closes its own descriptor.
                    dup.close();
                }
                if (actualIdentity == null) {
                    throw new IOException("Clip identity unavailable");
                }
                if (!actualIdentity.equals(expectedIdentity)) {
                    throw new ClipIdentityMismatchException();
                }
                return stream;
            } catch (Exception e) {
                stream.close();
                throw e;
            }
        } catch (Throwable thrown) {
            // Lets checked IOExceptions escape although the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Walks down from the storage root one directory at a time with O_NOFOLLOW, so no symlink can redirect the open
    public static final ParcelFileDescriptor.AutoCloseInputStream openFile(File folder, String name) throws IOException {
        String storagePath;
        // Applies the same name rules as openPhoneClip, independent of who calls it.
        if (name.length() == 0 || name.equals(".") || name.equals("..") || Strings.contains(name, '/') || Strings.contains(name, '\\')) {
            throw new IOException("Invalid storage path");
        }
        File absoluteFolder = folder.getAbsoluteFile();
        File directory = FileIo.normalize(absoluteFolder);
        // Finds the first allowed entry that the normalized folder ends with; storagePath stays
        // null if none matches.
        Iterator it = storagePaths.iterator();
        while (true) {
            if (!it.hasNext()) {
                storagePath = null;
                break;
            }
            storagePath = (String) it.next();
            File other = new File(storagePath);
            PathInfo components = Durations.pathComponents(directory);
            PathInfo otherComponents = Durations.pathComponents(other);
            // A rooted path has to match exactly, a relative one only the trailing segments
            if (otherComponents.file.getPath().length() > 0) {
                if (directory.equals(other)) {
                    break;
                }
            } else {
                List segments = (List) components.segments;
                // Example: a folder with 4 segments against a 3-segment fallback entry gives shift
                // 1, so its last three segments are compared. A negative shift means the folder is
                // shorter than the entry and cannot match.
                int shift = segments.size() - ((List) otherComponents.segments).size();
                if (shift < 0 ? false : segments.subList(shift, ((List) components.segments).size()).equals((List) otherComponents.segments)) {
                    break;
                }
            }
        }
        if (storagePath == null) {
            throw new IOException("Invalid storage path");
        }
        List<String> parts = Strings.split(storagePath, new char[]{'/'}, 0, 6);
        // Climbs one parent per entry segment to reach the volume root. For example, a two-segment
        // entry turns /mnt/vol/X/clips into /mnt/vol; running out of parents throws.
        for (int i = 0; i < parts.size(); i++) {
            directory = directory.getParentFile();
            if (directory == null) {
                throw new IOException("Invalid storage path");
            }
        }
        // O_NONBLOCK stops an open from blocking on special files such as FIFOs before the type
        // checks reject them. O_CLOEXEC keeps the descriptors out of any child processes.
        int flags = OsConstants.O_RDONLY | OsConstants.O_NONBLOCK | OsConstants.O_CLOEXEC;
        try {
            // Only this root is opened by absolute path; every level below it is opened relative
            // to the previous descriptor with O_NOFOLLOW.
            FileDescriptor current = Os.open(directory.getAbsolutePath(), flags, 0);
            try {
                requireDirectory(current);
                for (String part : parts) {
                    FileDescriptor next = openAt(current, part, flags | OsConstants.O_NOFOLLOW);
                    // Each parent is closed once its child is open, so at most two directory
                    // descriptors are held. current always names the deepest one, which the outer
                    // finally closes, including when openAt or requireDirectory throws.
                    closeQuietly(current);
                    current = next;
                    requireDirectory(current);
                }
                // With O_NOFOLLOW, a symlink at the clip name makes the open fail instead of being
                // followed.
                FileDescriptor fileDescriptor = openAt(current, name, flags | OsConstants.O_NOFOLLOW);
                try {
                    try {
                        int mode = Os.fstat(fileDescriptor).st_mode;
                        if (OsConstants.S_ISREG(mode)) {
                            // Returns a duplicate because the finally below closes fileDescriptor;
                            // the stream owns and closes the duplicate.
                            return new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.dup(fileDescriptor));
                        }
                        // Directories, devices and any other non-regular file are refused.
                        throw new IOException("Not a regular file");
                    } catch (ErrnoException e) {
                        throw new IOException("Cannot inspect file", e);
                    }
                } finally {
                    closeQuietly(fileDescriptor);
                }
            } finally {
                closeQuietly(current);
            }
        } catch (ErrnoException e) {
            throw new IOException("Cannot open storage", e);
        }
    }

    /**
     * Builds a FileStamp from an fstat of the stream's descriptor, refusing non-regular files. The
     * stream stays open and its read position is unchanged.
     */
    public static final FileStamp phoneFileStamp(FileInputStream file) {
        try {
            StructTimespec modified;
            StructTimespec changed;
            try {
                StructStat stat = Os.fstat(file.getFD());
                if (!OsConstants.S_ISREG(stat.st_mode)) {
                    throw new IOException("Not a clip file");
                }
                long device = stat.st_dev;
                long inode = stat.st_ino;
                long size = stat.st_size;
                modified = stat.st_mtim;
                long modifiedSeconds = modified.tv_sec;
                long modifiedNanos = modified.tv_nsec;
                changed = stat.st_ctim;
                // Argument order: device, inode, size, modification seconds and nanoseconds, then
                // change seconds and nanoseconds. The change time also moves on metadata updates
                // such as renames or permission changes.
                return new FileStamp(device, inode, size, modifiedSeconds, modifiedNanos, changed.tv_sec, changed.tv_nsec);
            } catch (ErrnoException e) {
                throw new IOException("Cannot inspect clip", e);
            }
        } catch (Throwable thrown) {
            // Lets the checked IOException escape although the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Used after every open in the descriptor walk, so a level that is not a directory stops the
     * walk with an IOException.
     */
    public static final void requireDirectory(FileDescriptor fileDescriptor) throws IOException {
        try {
            if (!OsConstants.S_ISDIR(Os.fstat(fileDescriptor).st_mode)) {
                throw new IOException("Invalid storage directory");
            }
        } catch (ErrnoException e) {
            throw new IOException("Cannot inspect storage", e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
