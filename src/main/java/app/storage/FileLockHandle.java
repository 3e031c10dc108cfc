/*
 * Releases one lock taken by LockRegistry.acquireLock and drops its registry entry, all under the
 * registry map's monitor. close() acts only while the registry still maps the path to this
 * handle's holder. A second close, or a close after the entry was replaced, does nothing.
 */
package app.storage;

import app.vehicle.LayerController;
import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.util.HashMap;

public final class FileLockHandle implements Closeable {
    public final Path path;
    /**
     * first is the FileChannel and second is the FileLock on it.
     */
    public final LayerController holder;

    public FileLockHandle(Path file, LayerController lockHolder) {
        this.path = file;
        this.holder = lockHolder;
    }

    @Override
    public final void close() throws IOException {
        Path file = this.path;
        LayerController holder = this.holder;
        HashMap locks = LockRegistry.openLocks;
        synchronized (locks) {
            if (locks.get(file) == holder) {
                // If release throws, the channel is still closed and the entry removed before the
                // error propagates, so the path can be locked again.
                try {
                    ((FileLock) holder.second).release();
                } catch (Throwable th) {
                    try {
                        ((FileChannel) holder.first).close();
                    } finally {
                        LockRegistry.openLocks.remove(file);
                    }
                    throw th;
                }
                // The channel is closed only after the lock is released; a failure here also
                // removes the entry before rethrowing.
                try {
                    ((FileChannel) holder.first).close();
                } catch (Throwable th) {
                    LockRegistry.openLocks.remove(file);
                    throw th;
                }
                locks.remove(file);
            }
        }
    }
}
