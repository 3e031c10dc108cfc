// One phone's live view as a channel of the live stream: while streaming, each packet goes to the phone's sink;
// closing it once tells the phone's session (RemoteHub.phoneLive hands both in).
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
    public boolean streaming;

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
            return open;
        }
    }

    @Override
    public Device getDevice() {
        return device;
    }

    // Packets reach the phone only while it streams.
    @Override
    public void setListener(ByteChunk2 frame) {
        synchronized (lock) {
            if (!open || !streaming) return;
        }
        sink.invoke(frame);
    }

    public boolean setStreaming(boolean on) {
        synchronized (lock) {
            if (!open) return false;
            streaming = on;
            return true;
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (!open) return;
            open = false;
            streaming = false;
        }
        onClose.invoke();
    }
}
