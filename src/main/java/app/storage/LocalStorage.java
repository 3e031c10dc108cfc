// The FileStore of a plain folder on a file system this process can reach: clips and side files
// by name under root.
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalStorage implements FileStore {
    public final File root;

    public LocalStorage(File root) {
        this.root = root;
    }

    @Override
    public File getRoot() {
        return root;
    }

    // A stamp of the listing: it changes when any entry's name, size or modification time does.
    @Override
    public long listingStamp() {
        ArrayList entries = listFiles();
        if (entries == null) {
            return 0L;
        }
        long h = 17L;
        for (Object item : entries) {
            FileEntry e = (FileEntry) item;
            h = h * 31 + e.size;
            h = h * 31 + e.modified;
            h = h * 31 + e.name.hashCode();
        }
        return h;
    }

    @Override
    public long getFreeSpace() {
        return volumeDir().getUsableSpace();
    }

    @Override
    public long getTotalSpace() {
        return volumeDir().getTotalSpace();
    }

    // The folder itself, or its nearest existing parent while it is not created yet.
    private File volumeDir() {
        File dir = root.getAbsoluteFile();
        while (!dir.exists() && dir.getParentFile() != null) {
            dir = dir.getParentFile();
        }
        return dir;
    }

    @Override
    public boolean exists(String name) {
        return new File(root, name).exists();
    }

    // Creates the file; false when something of that name is there already.
    @Override
    public boolean createFile(String name) {
        try {
            return new File(root, name).createNewFile();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Deletes a file of that name; directories are left alone.
    @Override
    public boolean deleteFile(String name) {
        File file = new File(root, name);
        return !file.isDirectory() && file.delete();
    }

    @Override
    public ArrayList listFiles() {
        File[] files = root.listFiles();
        if (files == null) {
            return null;
        }
        ArrayList entries = new ArrayList<>(files.length);
        for (File file : files) {
            FileEntry entry = entryOf(file);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public FileEntry getEntry(String name) {
        return entryOf(new File(root, name));
    }

    @Override
    public ClipIdentity getIdentity(String name) {
        FileEntry entry = getEntry(name);
        return entry != null ? entry.identity : null;
    }

    private static FileEntry entryOf(File file) {
        BasicFileAttributes attributes;
        try {
            attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        } catch (IOException e) {
            return null;
        }
        boolean regular = attributes.isRegularFile();
        ClipIdentity identity = regular && !TempFileSuffixes.endsWithTempSuffix(file.getName()) ? CaptureRules.fileSnapshot(attributes) : null;
        return new FileEntry(file.getName(), regular ? attributes.size() : 0L, attributes.lastModifiedTime().toMillis(), regular, identity);
    }

    @Override
    public boolean isAccessible() {
        return root.isDirectory();
    }

    @Override
    public boolean isFileBacked() {
        return true;
    }

    // The key that tells whether a file changed: file key, size and modification time.
    @Override
    public List changeKey(String name) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(new File(root, name).toPath(), BasicFileAttributes.class);
            if (!attributes.isRegularFile()) {
                return null;
            }
            return Arrays.asList(attributes.fileKey(), attributes.size(), attributes.lastModifiedTime().toMillis());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean isDirectory(String name) {
        return new File(root, name).isDirectory();
    }

    @Override
    public FileHandle openRead(String name) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(root, name), "r");
        return new FileHandle(file.getChannel(), null, file.getFD(), file);
    }

    @Override
    public FileHandle openWrite(String name) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(root, name), "rw");
        file.setLength(0L);
        return new FileHandle(file.getChannel(), file.getChannel(), file.getFD(), file);
    }

    @Override
    public FileHandle openReadWrite(String name) throws IOException {
        File target = new File(root, name);
        if (!target.isFile()) {
            throw new FileNotFoundException(target.getPath());
        }
        RandomAccessFile file = new RandomAccessFile(target, "rw");
        return new FileHandle(file.getChannel(), file.getChannel(), file.getFD(), file);
    }

    @Override
    public FileInputStream openInputStream(String name) throws FileNotFoundException {
        return new FileInputStream(new File(root, name));
    }

    @Override
    public byte[] readBytes(String name) {
        try {
            return Files.readAllBytes(new File(root, name).toPath());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Written under name.new, synced, then renamed over name, so a reader sees the old or the new
    // content whole.
    @Override
    public void writeBytes(String name, byte[] data) {
        String temp = name + ".new";
        try {
            try (FileHandle handle = openWrite(temp)) {
                handle.writeFully(0L, data);
                handle.forceSync();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        if (!renameFile(temp, name)) {
            throw sneakyThrow(new IOException("cannot publish " + name));
        }
        syncFolder(name);
    }

    @Override
    public void writeBytesInPlace(String name, byte[] data) {
        try (FileHandle handle = openWrite(name)) {
            handle.writeFully(0L, data);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Renames over an existing file of the new name.
    @Override
    public boolean renameFile(String from, String to) {
        File target = new File(root, to);
        if (target.isDirectory()) {
            return false;
        }
        return new File(root, from).renameTo(target);
    }

    // Renames only while nothing has the new name.
    @Override
    public boolean renameIfAbsent(String from, String to) {
        if (exists(to)) {
            return false;
        }
        return new File(root, from).renameTo(new File(root, to));
    }

    // Makes a rename in the folder durable by syncing the folder itself.
    @Override
    public void syncFolder(String name) {
        try (FileChannel dir = FileChannel.open(root.toPath(), StandardOpenOption.READ)) {
            dir.force(true);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object runExclusive(kotlin.jvm.functions.Function0<Object> task) {
        return ClipDirLock.withFileLock(new File(root, ".strike-clips.lock"), () -> task.invoke());
    }

    @Override
    public String toString() {
        return root.getPath();
    }

    // Rethrows checked exceptions without declaring them, as the Kotlin store does.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
