package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Path-based file access; FileClipStore passes clip names as the paths.
 */
public interface FileStore {
	boolean exists2(String path);
	boolean isDirectory(String path);
	boolean isFile(String path);
	FileInputStream openInputStream(String path) throws FileNotFoundException;
	FileHandle openRead(String path) throws IOException;
	FileHandle openWrite(String path) throws IOException;
	FileHandle openAppend(String path) throws IOException;
	void writeBytes(String path, byte[] data) throws IOException;
	void writeBytesAtomic(String path, byte[] data) throws IOException;
	byte[] readBytes(String path);
	void deleteFile(String path);
	boolean copyFile(String from, String to);
	boolean isLocked(String path);
	boolean renameFile(String from, String to);
	List listEntries(String path);
	FileEntry getEntry(String path);
	ClipIdentity getClipType(String path);
	/**
	 * Returns whatever the task returns. FileClipStore casts the result to Boolean, so its task
	 * must return one.
	 */
	Object runExclusive(kotlin.jvm.functions.Function0<Object> task);
	File getRoot();
	ArrayList listFiles();
	long getFreeSpace();
	long getTotalSpace();
	long getUsedSpace();
	boolean isEmpty2();
	boolean isClosed();
	boolean isAccessible();
	boolean isFileBacked();
}
