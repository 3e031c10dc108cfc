// The live viewer's socket read straight from its channel, so reading frames never waits on the
// channel's lock while another thread writes to the same socket.
package app.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public final class SocketInputStream extends InputStream {
    public final SocketChannel channel;

    public SocketInputStream(SocketChannel channel) {
        this.channel = channel;
    }

    @Override
    public final int read() throws IOException {
        byte[] one = new byte[1];
        int read = read(one, 0, 1);
        return read < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int read;
        do {
            read = this.channel.read(ByteBuffer.wrap(buffer, offset, length));
        } while (read == 0);
        return read;
    }

    @Override
    public final void close() throws IOException {
        this.channel.close();
    }
}
