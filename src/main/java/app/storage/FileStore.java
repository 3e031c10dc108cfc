/*
 * Groups path-based file operations behind one interface, so callers such as FileClipStore work
 * the same over a LocalStorage or a store resolved by StorageRegistry's default storage.
 */
package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface FileStore {
	boolean deleteFile(String path);
	boolean exists(String path);
	boolean createFile(String path);
	FileInputStream openInputStream(String path) throws FileNotFoundException;
	FileHandle openReadWrite(String path) throws IOException;
	FileHandle openWrite(String path) throws IOException;
	FileHandle openRead(String path) throws IOException;
	void writeBytes(String path, byte[] data) throws IOException;
	void writeBytesInPlace(String path, byte[] data) throws IOException;
	byte[] readBytes(String path);
	void syncFolder(String path);
	boolean renameIfAbsent(String from, String to);
	boolean isDirectory(String path);
	boolean renameFile(String from, String to);
	List changeKey(String path);
	/**
	 * FileClipStore reads a null result as no such file.
	 */
	FileEntry getEntry(String path);
	ClipIdentity getIdentity(String path);
	/**
	 * Runs the task through the store and returns the task's result; FileClipStore relies on that
	 * result being a Boolean.
	 */
	Object runExclusive(kotlin.jvm.functions.Function0<Object> task);
	File getRoot();
	ArrayList listFiles();
	long getFreeSpace();
	long getTotalSpace();
	long listingStamp();
	boolean isAccessible();
	boolean isFileBacked();
}
