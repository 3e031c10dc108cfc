/*
 * Exposes a FileHandle's channel to Android media components as a MediaDataSource, answering each
 * readAt with a positional channel read.
 */
package app.storage;

import android.media.MediaDataSource;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ClipMediaDataSource extends MediaDataSource {
	public final FileHandle source;
	/**
	 * Empty, so the FileHandle stays open and whoever opened it must close it.
	 */
	@Override
	public final void close() {
	}

	public ClipMediaDataSource(FileHandle f) {
		this.source = f;
	}

	@Override
	public final long getSize() throws IOException {
		return this.source.channel.size();
	}

	/**
	 * The positional read leaves the channel's own position alone. A size of 0 gives 0, while a
	 * position outside the file or a read that returns no bytes gives -1, the end-of-data signal.
	 */
	@Override
	public final int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
		FileHandle f = this.source;
		long fileSize = f.channel.size();
		if (size == 0) {
			return 0;
		} else if (position < 0 || position >= fileSize) {
			return -1;
		} else {
			ByteBuffer wrap = ByteBuffer.wrap(buffer, offset, size);
			int read = f.channel.read(wrap, position);
			return read > 0 ? read : -1;
		}
	}
}
