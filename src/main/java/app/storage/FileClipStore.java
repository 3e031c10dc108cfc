/*
 * Serves a directory of clip files as a FolderListing. Listings come from the given ClipLister
 * when there is one, otherwise from ClipListing or Mp4Boxes directly. File checks go through a
 * FileStore chosen at construction.
 */
package app.storage;

import app.listing.ListResult;
import app.vehicle.RemoteHandler;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class FileClipStore implements FolderListing {
	public final File root;
	public final FileStore fileStore;
	public final ClipLister provider;
	@Override
	public final ListResult listing() {
		return provider != null ? provider.listClips(root, ClipParser.FILENAME_PATTERN, e0.v_2.b_3) : ClipListing.listClips(root, ClipParser.FILENAME_PATTERN, e0.v_2.b_3);
	}
	@Override
	public final List entries() {
		return provider != null ? (List) provider.listClips(root, ClipParser.FILENAME_PATTERN, e0.v_2.b_3).entries : Mp4Boxes.listFiles(root, ClipParser.FILENAME_PATTERN);
	}
	@Override
	public final boolean containsEntry(String id) {
		// A name counts only when it parses as a clip, the FileStore has an entry for it, and the
		// DispatchTask run under runExclusive returns true. An IOException gives false.
		if (clipFile(id) != null) {
			try {
				// Lets the IOException that the task may throw be caught here.
				if (false) {
					throw (IOException) null;
				}
				if (((Boolean) fileStore.runExclusive(new DispatchTask(this, id, 0))).booleanValue()) {
					return true;
				}
			} catch (IOException e) {
			}
		}
		return false;
	}
	public FileClipStore(File file) {
		this(file, null);
	}
	public FileClipStore(File file, ClipLister clipLister) {
		this.root = file;
		this.provider = clipLister;
		RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
		// Falls back to a LocalStorage over the directory when there is no registry storage or it
		// returns null.
		FileStore fileStore = remoteHandler != null ? remoteHandler.resolveDirectory(file) : null;
		this.fileStore = fileStore != null ? fileStore : new LocalStorage(file);
	}
	public final File clipFile(String id) {
		// Parsed with length 0 and no identity only to check the name's form.
		if (ClipParser.parseClip(id, 0L, null) == null || fileStore.getEntry(id) == null) {
			return null;
		}
		return new File(this.root, id);
	}
}
