package app.device2;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

/**
 * Cross-process lock over single bytes of one file: byte 0 guards an attempt, byte 1 is the shared
 * marker and byte 2 is the held exclusive lock.
 */
public final class LockFile {
    public final File file;
    public final boolean dualLock;
    public FileChannel channel;
    public FileLock exclusiveLock;
    public FileLock sharedLock;

    public LockFile(File file, boolean dualLock) {
        this.file = file;
        this.dualLock = dualLock;
    }

    /**
     * Returns true at once while already held. With dualLock, byte 1 stays held in sharedLock
     * across calls; without it, byte 2 is taken only while byte 1 is also free.
     */
    public final synchronized boolean tryAcquire() throws IOException {
        if (isLocked()) {
            return true;
        }

        try {
            FileChannel channel = openChannel();
            // Byte 0 is held only while the attempt runs.
            FileLock attemptLock = tryLockRegion(channel, 0L);
            // Null means another holder has byte 0, so this attempt gives up instead of waiting.
            if (attemptLock == null) {
                return false;
            }
            Throwable th = null;
            try {
                if (!this.dualLock) {
                    FileLock fileLockTryLockRegion = tryLockRegion(channel, 1L);
                    if (fileLockTryLockRegion == null) {
                        return false;
                    }
                    Throwable th2 = null;
                    try {
                        this.exclusiveLock = tryLockRegion(channel, 2L);
                    } catch (Throwable th3) {
                        th2 = th3;
                        throw th3;
                    } finally {
                        g1.m_2.g(fileLockTryLockRegion, th2);
                    }
                    return isLocked();
                }
                FileLock fileLock = this.sharedLock;
                if (fileLock == null || !fileLock.isValid()) {
                    FileLock fileLockTryLockRegion2 = tryLockRegion(channel, 1L, true);
                    if (fileLockTryLockRegion2 == null) {
                        return false;
                    }
                    this.sharedLock = fileLockTryLockRegion2;
                }
                this.exclusiveLock = tryLockRegion(channel, 2L);
                return isLocked();
            } catch (Throwable th4) {
                th = th4;
                throw th4;
            } finally {
                g1.m_2.g(attemptLock, th);
            }
        } finally {
            // Runs on every exit, so a failed attempt that holds nothing closes the channel and
            // the next attempt reopens it.
            resetIfIdle();
        }
    }

    /**
     * If release throws while the lock is still valid, exclusiveLock is kept and isLocked stays
     * true.
     */
    public final synchronized void release() throws IOException {
        try {
            FileLock fileLock = this.exclusiveLock;
            if (fileLock != null) {
                fileLock.release();
            }
        } finally {
            FileLock fileLock2 = this.exclusiveLock;
            if (fileLock2 == null || !fileLock2.isValid()) {
                this.exclusiveLock = null;
            }
            resetIfIdle();
        }
    }

    public final boolean isLocked() {
        boolean locked;
        synchronized (this) {
            FileLock fileLock = this.exclusiveLock;
            locked = fileLock != null && fileLock.isValid();
        }
        return locked;
    }

    /**
     * Not synchronized itself; it is called from tryAcquire, which holds the monitor. The file is
     * created if missing, and the channel is cached until closeChannel.
     */
    public final FileChannel openChannel() throws IOException {
        FileChannel fileChannel = this.channel;
        if (fileChannel == null) {
            FileChannel open = FileChannel.open(this.file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
            this.channel = open;
            fileChannel = open;
        }
        return fileChannel;
    }

    /**
     * A valid shared lock keeps the channel open, since closing the channel releases every lock
     * taken through it.
     */
    public final void resetIfIdle() throws IOException {
        if (isLocked()) {
            return;
        }
        FileLock fileLock = this.sharedLock;
        if (fileLock == null || !fileLock.isValid()) {
            closeChannel();
        }
    }

    /**
     * Fields are cleared before close, so a close that throws still leaves the object idle.
     */
    public final synchronized void closeChannel() throws IOException {
        FileChannel fileChannel = this.channel;
        this.channel = null;
        this.exclusiveLock = null;
        this.sharedLock = null;
        if (fileChannel != null) {
            fileChannel.close();
        }
    }

    // Locks the single byte at the given offset; null when it is already held.
    public static FileLock tryLockRegion(FileChannel fileChannel, long j) throws IOException {
        return tryLockRegion(fileChannel, j, false);
    }

    // Locks the single byte at the given offset, shared or exclusive; null when it is already held.
    private static FileLock tryLockRegion(FileChannel fileChannel, long j, boolean shared) throws IOException {
        try {
            return fileChannel.tryLock(j, 1L, shared);
        } catch (OverlappingFileLockException unused) {
            return null;
        }
    }
}
