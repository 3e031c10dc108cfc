/*
 * Serializes work on a clip directory across threads and across processes. A per-directory
 * CountedLock in openLocks gives threads in this process a shared monitor. Inside that monitor, a
 * FileLock on a lock file in the directory keeps other processes out. The use count is raised
 * before locking and lowered afterwards on both success and failure, and the map entry is dropped
 * when the count reaches zero.
 */
package app.storage;

import app.call.Supplier;
import app.functions.Intrinsics;
import app.strike2.CommonUtils;
import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import net.NetworkUtils;

public abstract class ClipDirLock {
   /**
    * Keyed by the normalized absolute directory path, so different spellings of the same directory
    * share one entry; guarded by its own monitor.
    */
   public static final HashMap openLocks = new HashMap<>();

   // Runs the action while holding both an in-process lock and a file lock on the clip's directory.
   public static final Object withFileLock(File file, Supplier action) {
      try {
         File parentFile = file.getAbsoluteFile().getParentFile();
         Intrinsics.checkNotNull(parentFile);
         File dir = parentFile.toPath().normalize().toFile();
         String path = dir.getPath();
         CountedLock counted;
         synchronized (openLocks) {
            Object existing = openLocks.get(path);
            if (existing == null) {
               existing = new CountedLock();
               openLocks.put(path, existing);
            }
            ((CountedLock) existing).count++;
            counted = (CountedLock) existing;
         }

         Object result;
         try {
            // FileChannel.lock throws OverlappingFileLockException when this JVM already holds an
            // overlapping lock, so threads must queue on this monitor before asking for the file
            // lock.
            synchronized (counted.lock) {
               File lockFile = new File(dir, ".strike-clips.lock");
               if (lockFile.createNewFile()) {
                  // Opened to all users so that other processes can open the same lock file for
                  // writing.
                  lockFile.setReadable(true, false);
                  lockFile.setWritable(true, false);
               }

               FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.WRITE);
               try {
                  FileLock lock = channel.lock();
                  try {
                     result = action.get();
                  } catch (Throwable e) {
                     // Releases the file lock while keeping the action's exception as the primary
                     // one; the outer handler then closes the channel.
                     NetworkUtils.closeFinally(lock, e);
                     throw e;
                  }
                  NetworkUtils.closeFinally(lock, null);
               } catch (Throwable e) {
                  CommonUtils.closeSafely(channel, e);
                  throw e;
               }
               channel.close();
            }
         } catch (Throwable e) {
            // Mirrors the decrement below, so a failing action does not leave a stale entry
            // behind.
            synchronized (openLocks) {
               if (--counted.count == 0) {
                  openLocks.remove(path);
               }
            }
            throw e;
         }

         synchronized (openLocks) {
            if (--counted.count == 0) {
               openLocks.remove(path);
            }
         }
         return result;
      } catch (Throwable thrown) {
         // Any Throwable, checked or not, reaches the caller unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
