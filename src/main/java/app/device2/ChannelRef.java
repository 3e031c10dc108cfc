package app.device2;

import java.nio.channels.FileChannel;

public final class ChannelRef {
    public final FileChannel channel;
    /**
     * Use count for the shared channel; it starts at zero.
     */
    public int count;

    public ChannelRef(FileChannel fileChannel) {
        this.channel = fileChannel;
    }
}
