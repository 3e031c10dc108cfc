// Stands in, under Robolectric (shadows named in robolectric.properties), for the head unit's own storage: the primary
// user's shared storage is <strike.storageDir>/emulated/0 (the device's /storage/emulated/0), a folder of the storage
// stand-in beside the cards that stubs/bin/card puts in, and StatFs reports the real sizes of the disk a folder is on.
package stubs.storage;

import android.os.Environment;
import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public final class StorageStandIn {
    private StorageStandIn() {
    }

    // The device's /storage.
    public static File root() {
        return new File(System.getProperty("strike.storageDir", "/storage"));
    }

    @Implements(Environment.class)
    public static class EnvironmentStandIn extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStorageDirectory() {
            File internal = new File(root(), "emulated/0");
            internal.mkdirs();
            return internal;
        }
    }

    @Implements(StatFs.class)
    public static class StatFsStandIn extends ShadowStatFs {
        private File dir;

        @Implementation
        protected void __constructor__(String path) {
            dir = new File(path);
            if (!dir.exists()) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
        }

        @Implementation
        protected void restat(String path) {
            __constructor__(path);
        }

        @Implementation
        protected int getBlockSize() {
            return 4096;
        }

        @Implementation
        protected long getBlockSizeLong() {
            return 4096;
        }

        @Implementation
        protected long getTotalBytes() {
            return dir.getTotalSpace();
        }

        @Implementation
        protected long getFreeBytes() {
            return dir.getFreeSpace();
        }

        @Implementation
        protected long getAvailableBytes() {
            return dir.getUsableSpace();
        }

        @Implementation
        protected long getBlockCountLong() {
            return getTotalBytes() / 4096;
        }

        @Implementation
        protected long getAvailableBlocksLong() {
            return getAvailableBytes() / 4096;
        }

        @Implementation
        protected long getFreeBlocksLong() {
            return getFreeBytes() / 4096;
        }
    }
}
