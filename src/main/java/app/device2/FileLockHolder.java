/*
 * Lets up to three holders, in one process or several, share the parked rail platform recorded in
 * one lock file. Each holder owns one slot byte. A holder takes the guard byte and its own slot
 * byte, then probes the other slots: if one is busy it adopts the platform already stored at byte
 * 4, otherwise it writes its own. One FileChannel per path is shared through the static map with a
 * reference count, and every method that touches the map or locks synchronizes on that map.
 * openChannel and release are the paired steps that take and drop a holder's share of the channel.
 */
package app.device2;

import app.call.Supplier;
import app.io.FileIo;
import app.functions.Intrinsics;
import app.io.Closeables;
import app.ranges.IntIterable;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;

/**
 * Coordinates slots 1..3 of a shared lock file between processes. Byte 0 is a short-lived
 * guard lock, bytes 1..3 are the slots, and byte 4 stores the parked rail platform.
 */
public final class FileLockHolder {

    /**
     * Shared channel per normalized lock path within this JVM. Holders of the same file lock
     * through one channel, so a clash with another local holder surfaces as
     * OverlappingFileLockException, which the probes treat as a taken byte.
     */
    public static final HashMap<Path, ChannelRef> channels = new HashMap<>();
    /**
     * This holder's share of the channel, or null when it has none; set by openChannel and cleared
     * by release.
     */
    public ChannelRef channelRef;
    /**
     * Lock on this holder's slot byte; it stays valid only while the shared channel remains open.
     */
    public FileLock heldLock;
    /**
     * Platform in use after a successful tryAcquire: either the requested one or the one adopted
     * from byte 4.
     */
    public Integer parkedPlatform;
    public final int slotIndex;
    public final Path lockPath;

    public FileLockHolder(File file, int slotIndex) {
        this.slotIndex = slotIndex;
        // Only slots 1 to 3 are accepted, so byte 0 (guard) and byte 4 (platform) are never used
        // as slots.
        if (1 > slotIndex || slotIndex >= 4) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        File absoluteFile = file.getAbsoluteFile();
        Intrinsics.checkNotNullExpressionValue(absoluteFile, "getAbsoluteFile(...)");
        this.lockPath = FileIo.normalize(absoluteFile).toPath();
    }

    /**
     * Returns true when the slot is held afterwards and false when the guard or slot byte is busy;
     * the platform passed in is stored only if no other slot is in use.
     */
    public final boolean tryAcquire(Integer platform) throws IOException {
        synchronized (channels) {
            // Platform must lie in 0..2, matching the range accepted when byte 4 is read back.
            if (!new IntRange(0, 2, 1).contains(platform)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (isHeld()) {
                return true;
            }
            // Drops a stale, invalid lock and channel share before a fresh channel share is taken.
            release();
            FileChannel channel = openChannel();
            try {
                FileLock guardLock = null;
                try {
                    guardLock = channel.tryLock(0L, 1L, false);
                } catch (OverlappingFileLockException ignored) {
                }
                // A null guard means another holder is acquiring or running exclusively; the outer
                // finally still returns the channel share.
                if (guardLock == null) {
                    return false;
                }
                Throwable failure = null;
                try {
                    FileLock slotLock = null;
                    try {
                        // Slot bytes lie at offsets 1..3, so the slot number is also the byte
                        // offset.
                        slotLock = channel.tryLock(this.slotIndex, 1L, false);
                    } catch (OverlappingFileLockException ignored) {
                    }
                    this.heldLock = slotLock;
                    if (slotLock == null) {
                        return false;
                    }
                    try {
                        // Each other slot is probed and released at once. For example, with
                        // slotIndex 2, if slot 1 is held elsewhere its probe fails, the loop stops
                        // and slot 3 is never probed.
                        IntIterable slots = new IntRange(1, 4 - 1, 1);
                        boolean otherSlotTaken = false;
                        IntIterator iterator = (IntIterator) slots.iterator();
                        while (iterator.hasNext) {
                            int slot = iterator.nextInt();
                            if (slot != this.slotIndex) {
                                FileLock probe = null;
                                try {
                                    probe = channel.tryLock(slot, 1L, false);
                                } catch (OverlappingFileLockException ignored) {
                                }
                                if (probe != null) {
                                    Closeables.closeFinally(probe, null);
                                } else {
                                    otherSlotTaken = true;
                                }
                                if (otherSlotTaken) {
                                    break;
                                }
                            }
                        }
                        ByteBuffer buffer = ByteBuffer.allocate(1);
                        // Example: slot 1 busy and byte 4 holding 1 gives parkedPlatform 1, even
                        // if the caller asked for 0.
                        if (otherSlotTaken) {
                            // Another slot is in use: adopt the platform it stored.
                            if (channel.read(buffer, 4L) != 1) {
                                throw new IOException("Parked rail platform is missing");
                            }
                            byte stored = buffer.get(0);
                            Integer storedPlatform = (int) stored;
                            // The byte is signed, so any stored value outside 0..2, including
                            // negatives, is rejected.
                            if (stored < 0 || stored >= 3) {
                                storedPlatform = null;
                            }
                            if (storedPlatform == null) {
                                throw new IOException("Parked rail platform is invalid");
                            }
                            this.parkedPlatform = storedPlatform;
                        } else {
                            ((Buffer) buffer.put((byte) platform.intValue())).flip();
                            if (channel.write(buffer, 4L) != 1) {
                                throw new IOException("Could not save the parked rail platform");
                            }
                            this.parkedPlatform = platform;
                        }
                    } catch (IOException e) {
                        FileLock fileLock = this.heldLock;
                        if (fileLock != null) {
                            fileLock.release();
                        }
                        this.heldLock = null;
                        throw e;
                    }
                    return true;
                } catch (Throwable t) {
                    failure = t;
                    throw t;
                } finally {
                    // The guard is released after the platform step, whether it succeeded or
                    // failed, with any failure passed along.
                    Closeables.closeFinally(guardLock, failure);
                }
            } finally {
                // On success the slot lock is valid, so release returns early and keeps the
                // channel open; on every failure path the channel share is dropped.
                release();
            }
        }
    }

    /**
     * Does nothing while the slot is held. Otherwise it clears the lock field and gives back this
     * holder's channel share, closing the channel when the last share is gone.
     */
    public final void release() throws IOException {
        if (isHeld()) {
            return;
        }
        this.heldLock = null;
        ChannelRef channelRef = this.channelRef;
        if (channelRef != null) {
            this.channelRef = null;
            // Closing at a count of zero removes the map entry first, so the next openChannel
            // opens a new channel.
            int count = channelRef.count - 1;
            channelRef.count = count;
            if (count == 0) {
                channels.remove(this.lockPath);
                channelRef.channel.close();
            }
        }
    }

    /**
     * For holders other than slot 2, reports whether byte 2 cannot be locked right now. For slot 2
     * itself, it reports isHeld.
     */
    public final boolean isSlotFree() throws IOException {
        boolean held;
        synchronized (channels) {
            if (2 != this.slotIndex) {
                boolean taken;
                try {
                    FileChannel channel = openChannel();
                    FileLock probe = null;
                    try {
                        // A probe that succeeds is released immediately, so checking never keeps
                        // slot 2 locked.
                        probe = channel.tryLock(2, 1L, false);
                    } catch (OverlappingFileLockException ignored) {
                    }
                    if (probe != null) {
                        Closeables.closeFinally(probe, null);
                        taken = false;
                    } else {
                        taken = true;
                    }
                } finally {
                    release();
                }
                return taken;
            }
            held = isHeld();
        }
        return held;
    }

    /**
     * True when no holder in any process has a slot, so the parked rails are nobody's. A lock file
     * that cannot be used counts as not available.
     */
    public final boolean isAvailable() {
        // Holding a slot makes the answer false without touching the file.
        synchronized (channels) {
            if (isHeld()) {
                return false;
            }
            try {
                try {
                    FileChannel channel = openChannel();
                    // A single busy slot among 1..3 ends the scan with false.
                    for (int slot = 1; slot < 4; slot++) {
                        FileLock probe = null;
                        try {
                            probe = channel.tryLock(slot, 1L, false);
                        } catch (OverlappingFileLockException ignored) {
                        }
                        if (probe == null) {
                            return false;
                        }
                        Closeables.closeFinally(probe, null);
                    }
                    return true;
                } finally {
                    release();
                }
            } catch (IOException e) {
                // Failures to open or lock the file count as not available.
                return false;
            }
        }
    }

    /**
     * A lock turns invalid once it is released or its channel is closed.
     */
    public final boolean isHeld() {
        boolean held;
        synchronized (channels) {
            FileLock fileLock = this.heldLock;
            held = fileLock != null && fileLock.isValid();
        }
        return held;
    }

    /**
     * Must run under the channels monitor, as every caller in this class does. Each holder adds at
     * most one count, however often it calls this method, until release clears its reference.
     */
    public final FileChannel openChannel() throws IOException {
        ChannelRef channelRef = this.channelRef;
        if (channelRef == null) {
            HashMap<Path, ChannelRef> map = channels;
            Path path = this.lockPath;
            ChannelRef found = map.get(path);
            if (found == null) {
                // Creates the lock file if it is missing, opened for reading and writing.
                FileChannel opened = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
                Intrinsics.checkNotNullExpressionValue(opened, "open(...)");
                found = new ChannelRef(opened);
                map.put(path, found);
            }
            channelRef = found;
            this.channelRef = channelRef;
            channelRef.count++;
        }
        return channelRef.channel;
    }

    /**
     * Needs an existing channel share. Without one it returns true and runs nothing.
     */
    public final boolean runExclusive(Supplier supplier) throws IOException {
        synchronized (channels) {
            ChannelRef channelRef = this.channelRef;
            if (channelRef != null) {
                try {
                    FileLock guardLock;
                    try {
                        // Blocks until no other process holds the guard; a local clash returns
                        // false and leaves the slot untouched.
                        guardLock = channelRef.channel.lock(0L, 1L, false);
                    } catch (OverlappingFileLockException ignored) {
                        return false;
                    }
                    Throwable failure = null;
                    try {
                        // This holder gives up its own slot before probing, so the slot is not
                        // held afterwards.
                        FileLock fileLock = this.heldLock;
                        if (fileLock != null) {
                            fileLock.release();
                            this.heldLock = null;
                        }
                        IntIterable slots = new IntRange(1, 4 - 1, 1);
                        boolean otherSlotTaken = false;
                        IntIterator iterator = (IntIterator) slots.iterator();
                        while (iterator.hasNext) {
                            int slot = iterator.nextInt();
                            if (slot != this.slotIndex) {
                                FileLock probe = null;
                                try {
                                    probe = channelRef.channel.tryLock(slot, 1L, false);
                                } catch (OverlappingFileLockException ignored) {
                                }
                                if (probe != null) {
                                    Closeables.closeFinally(probe, null);
                                } else {
                                    otherSlotTaken = true;
                                    break;
                                }
                            }
                        }
                        // The action only runs when no other slot is still in use.
                        if (!otherSlotTaken) {
                            supplier.invoke();
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        Closeables.closeFinally(guardLock, failure);
                    }
                    // Returns true whether or not the action ran. The finally then drops the
                    // channel share, because the slot lock is already gone.
                    return true;
                } finally {
                    release();
                }
            }
        }
        return true;
    }
}
