// Stand-in for org.webrtc.DataChannel of Google's WebRTC Android library (not on Maven Central). The
// channel runs over the loopback link of its stand-in PeerConnection: sends are queued to the link's
// writer, and received messages wait until an observer is registered, as the native channel does.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    final PeerConnection owner;
    final int id;
    final String label;
    private final Object lock = new Object();
    private final ArrayDeque<Buffer> unread = new ArrayDeque<>();
    private Observer observer;
    private State state;
    private long buffered;
    private boolean disposed;

    DataChannel(PeerConnection owner, int id, String label, State state) {
        this.owner = owner;
        this.id = id;
        this.label = label;
        this.state = state;
    }

    public void registerObserver(Observer observer) {
        ArrayDeque<Buffer> waiting;
        synchronized (lock) {
            this.observer = observer;
            waiting = new ArrayDeque<>(unread);
            unread.clear();
        }
        for (Buffer buffer : waiting) {
            observer.onMessage(buffer);
        }
    }

    public void unregisterObserver() {
        synchronized (lock) {
            observer = null;
        }
    }

    public String label() {
        return label;
    }

    public int id() {
        return id;
    }

    public State state() {
        synchronized (lock) {
            return state;
        }
    }

    public long bufferedAmount() {
        synchronized (lock) {
            return buffered;
        }
    }

    /** Queues the message on the link; false when the channel is not open. */
    public boolean send(Buffer buffer) {
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(bytes);
        synchronized (lock) {
            if (state != State.OPEN || disposed) {
                return false;
            }
            buffered += bytes.length;
        }
        if (!owner.sendFrame(this, bytes, buffer.binary)) {
            synchronized (lock) {
                buffered -= bytes.length;
            }
            return false;
        }
        return true;
    }

    public void close() {
        boolean changed;
        synchronized (lock) {
            changed = state != State.CLOSED;
            state = State.CLOSED;
        }
        if (changed) {
            owner.closeFrame(this);
            stateChanged();
        }
    }

    public void dispose() {
        synchronized (lock) {
            disposed = true;
            state = State.CLOSED;
            observer = null;
            unread.clear();
        }
        owner.forget(this);
    }

    // Called by the link.

    void written(int length) {
        long previous;
        Observer current;
        synchronized (lock) {
            previous = buffered;
            buffered -= length;
            current = observer;
        }
        if (current != null) {
            current.onBufferedAmountChange(previous);
        }
    }

    void setState(State next) {
        synchronized (lock) {
            if (state == next || state == State.CLOSED) {
                return;
            }
            state = next;
        }
        stateChanged();
    }

    void received(byte[] bytes, boolean binary) {
        Buffer buffer = new Buffer(ByteBuffer.wrap(bytes), binary);
        Observer current;
        synchronized (lock) {
            if (disposed || state != State.OPEN) {
                return;
            }
            current = observer;
            if (current == null) {
                unread.addLast(buffer);
                return;
            }
        }
        current.onMessage(buffer);
    }

    private void stateChanged() {
        Observer current;
        synchronized (lock) {
            current = observer;
        }
        if (current != null) {
            current.onStateChange();
        }
    }
}
