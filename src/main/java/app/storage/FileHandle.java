// An open clip file of a FileStore: a channel for reading, one for positional writes (null when
// opened for reading) and the descriptor underneath, closed together.
package app.storage;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileHandle implements Closeable {
    public final FileChannel channel;
    public final FileChannel writeChannel;
    public final FileDescriptor fileDescriptor;
    public final Closeable owner;

    public FileHandle(FileChannel channel, FileChannel writeChannel, FileDescriptor fileDescriptor, Closeable owner) {
        this.channel = channel;
        this.writeChannel = writeChannel;
        this.fileDescriptor = fileDescriptor;
        this.owner = owner;
    }

    public final int writeAt(ByteBuffer buffer, long position) throws IOException {
        if (writeChannel == null) {
            throw new IOException("opened for reading");
        }
        return writeChannel.write(buffer, position);
    }

    public final void readFully(long position, byte[] out, int offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(out, offset, length);
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0) {
                throw new EOFException();
            }
            position += read;
        }
    }

    public final void writeFully(long position, byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.hasRemaining()) {
            position += writeAt(buffer, position);
        }
    }

    public final void forceSync() throws IOException {
        if (writeChannel != null) {
            writeChannel.force(true);
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            if (writeChannel != null && writeChannel != channel) {
                writeChannel.close();
            }
            channel.close();
        } finally {
            owner.close();
        }
    }
}
