// Two-argument senders; kind 4 sends one control frame (its bytes and whether they are binary)
// on a phone's data channel and answers whether the channel took it.
package app.dispatch;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

import app.call.Function2;

public final class CheckSpec implements Function2 {
    public final int kind;
    public final Object target;

    public CheckSpec(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        switch (this.kind) {
            case 4:
                return Boolean.valueOf(((DataChannel) this.target).send(new DataChannel.Buffer(ByteBuffer.wrap((byte[]) a), ((Boolean) b).booleanValue())));
            default:
                throw new IllegalStateException("CheckSpec kind " + this.kind);
        }
    }
}
