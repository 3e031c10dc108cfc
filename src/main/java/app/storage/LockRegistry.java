/*
 * Manages per-card recovery locks: each card uuid maps to a lock file in Paths.lockDir, locked on
 * its first byte through FileChannel. openLocks records the locks this process holds, keyed by
 * file path. acquireLock and isLocked both work under its monitor, so the map check and the OS
 * lock attempt happen as one step. acquireLock takes the lock and returns a FileLockHandle whose
 * close() gives it back. isLocked only tests whether anyone, here or in another process, holds it.
 */
package app.storage;

import app.device2.Paths;
import app.vehicle.LayerController;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Locale;

public final class LockRegistry {
    /**
     * Maps a path to the holder (channel and lock) of each lock this process holds; acquireLock
     * adds entries and FileLockHandle.close() removes them.
     */
    public static final HashMap openLocks = new HashMap();

    /**
     * Returns null instead of throwing in these cases: an unaccepted uuid, a lock already held
     * here, a missing or non-regular lock file, or a lock held elsewhere. Only errors other than
     * IOException, SecurityException and OverlappingFileLockException propagate.
     */
    public static FileLockHandle acquireLock(String uuid) throws IOException {
        File storeDir = new File(Paths.lockDir);
        HashMap locks = openLocks;
        synchronized (locks) {
            Path file;
            try {
                File lockFile = lockFileFor(storeDir, uuid);
                if (lockFile == null) {
                    return null;
                }
                file = lockFile.toPath();
            } catch (IOException e) {
                return null;
            }
            if (file == null) {
                return null;
            }
            // Checked first because the JVM rejects a second lock on a region this process already
            // holds.
            if (locks.containsKey(file)) {
                return null;
            }
            FileChannel channel = null;
            try {
                LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
                // With NOFOLLOW_LINKS a symbolic link counts as not regular, and the same option
                // on open keeps the channel from following one.
                if (!Files.readAttributes(file, BasicFileAttributes.class, new LinkOption[]{linkOption}).isRegularFile()) {
                    return null;
                }
                // Opened for writing without CREATE, so the file must already exist; an exclusive
                // lock needs a writable channel.
                channel = FileChannel.open(file, StandardOpenOption.WRITE, linkOption);
                // Non-blocking exclusive lock on byte 0 only; null means another process holds it.
                FileLock fileLock = channel.tryLock(0L, 1L, false);
                if (fileLock != null) {
                    LayerController holder = new LayerController(channel, fileLock);
                    // From here the holder owns the open channel, which stays open while the lock
                    // is held.
                    locks.put(file, holder);
                    return new FileLockHandle(file, holder);
                }
            } catch (OverlappingFileLockException e) {
                if (channel != null) {
                    channel.close();
                }
                return null;
            } catch (IOException e) {
                if (channel != null) {
                    channel.close();
                }
                return null;
            } catch (SecurityException e) {
                if (channel != null) {
                    channel.close();
                }
                return null;
            } catch (Throwable th) {
                FileChannel fileChannel = channel;
                if (fileChannel != null) {
                    fileChannel.close();
                }
                throw th;
            }
            // Another process holds the lock.
            channel.close();
            return null;
        }
    }

    /**
     * Returns true when this process or another holds the lock, and also when the state cannot be
     * read: a non-regular file or an I/O or security error counts as locked. It returns false only
     * for an unaccepted uuid, a missing file, or a probe that gets the lock.
     */
    public static boolean isLocked(String uuid) {
        File storeDir = new File(Paths.lockDir);
        HashMap locks = openLocks;
        synchronized (locks) {
            try {
                File lockFile = lockFileFor(storeDir, uuid);
                if (lockFile == null) {
                    return false;
                }
                Path file = lockFile.toPath();
                if (file == null) {
                    return false;
                }
                if (locks.containsKey(file)) {
                    return true;
                }
                LinkOption linkOption = LinkOption.NOFOLLOW_LINKS;
                if (!Files.readAttributes(file, BasicFileAttributes.class, new LinkOption[]{linkOption}).isRegularFile()) {
                    return true;
                }
                FileChannel channel = FileChannel.open(file, StandardOpenOption.READ, linkOption);
                boolean locked;
                try {
                    // A shared lock on byte 0 is granted only if no one holds the exclusive one;
                    // when granted, it is let go at once and the answer is false.
                    FileLock fileLock = channel.tryLock(0L, 1L, true);
                    if (fileLock != null) {
                        g1.m_2.g(fileLock, null);
                        locked = false;
                    } else {
                        locked = true;
                    }
                } catch (Throwable error) {
                    t.m2.e(channel, error);
                    throw error;
                }
                t.m2.e(channel, null);
                return locked;
            } catch (NoSuchFileException e) {
                return false;
            } catch (OverlappingFileLockException e) {
                return true;
            } catch (IOException e) {
                return true;
            } catch (SecurityException e) {
                return true;
            }
        }
    }

    // Whether the card the watchdog knows by this uuid is locked for storage recovery.
    public static Boolean markLocked(String uuid) {
        return Boolean.valueOf(isLocked(uuid));
    }

    /**
     * Returns null for a uuid that UsbVolumes.isUuid rejects. Lower-casing with Locale.ROOT makes
     * case variants of one uuid share a file; "ABCD-1234", if accepted, maps to
     * storage-recovery-abcd-1234.lock in the canonical parent.
     */
    public static File lockFileFor(File parent, String uuid) throws IOException {
        if (!UsbVolumes.isUuid(uuid)) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String lowerUuid = uuid.toLowerCase(locale);
        return new File(parent.getCanonicalFile(), "storage-recovery-".concat(lowerUuid).concat(".lock"));
    }
}
