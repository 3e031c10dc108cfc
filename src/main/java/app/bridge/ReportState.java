// One phone's live view as a channel of the live stream: each packet goes to the phone's sink, and whether the
// phone wants sound is what the stream's audio follows (as a viewer's isOpen); closing it once tells the phone's
// session (RemoteHub.phoneLive hands both in).
package app.bridge;

import app.camera.Device;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ReportState implements Channel {
    public final Function1 sink;
    public final Function0 onClose;
    public final Object lock = new Object();
    public volatile Device device;
    public boolean open = true;
    public boolean withAudio;

    public ReportState(Device device, Function1 sink, Function0 onClose) {
        this.device = device;
        this.sink = sink;
        this.onClose = onClose;
    }

    @Override
    public boolean attach(Device device) {
        synchronized (lock) {
            if (!open) return false;
            this.device = device;
            return true;
        }
    }

    @Override
    public boolean isOpen() {
        synchronized (lock) {
            return open && withAudio;
        }
    }

    @Override
    public Device getDevice() {
        return device;
    }

    // The sink takes the packet as the daemon sent it: header byte, timestamp, body.
    @Override
    public void setListener(ByteChunk2 frame) {
        synchronized (lock) {
            if (!open) return;
        }
        sink.invoke(java.util.Arrays.copyOf(frame.data, frame.length));
    }

    /** Whether the phone wants the stream's sound. */
    public boolean setStreaming(boolean on) {
        synchronized (lock) {
            if (!open) return false;
            withAudio = on;
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (!open) return;
            open = false;
            withAudio = false;
        }
        onClose.invoke();
    }
}
