// Steps that capture three values, the kind choosing the body (a merged lambda class). Kinds of the
// phone link: 5 sends a control frame of a transfer still open, 6 a clip frame on the clips channel, 7 claims
// a reserved live start.
package app.vehicle;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;

import app.functions.BooleanRef;
import app.strike2.ControlFrame;
import app.strike2.PeerSession;
import app.call.BooleanSetter;
import kotlin.jvm.internal.Ref;

public final class DiagnosticTask implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DiagnosticTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 5: {
                // Runs only while the frame's transfer is open; found tells the caller it ran.
                BooleanRef found = (BooleanRef) this.first;
                BooleanSetter send = (BooleanSetter) this.second;
                ControlFrame frame = (ControlFrame) this.third;
                found.element = true;
                return send.apply(frame.bytes, Boolean.valueOf(frame.binary));
            }
            case 6: {
                // Under the clip store's lock (runTransfer): a clip frame on the clips channel.
                DataChannel channel = (DataChannel) this.first;
                byte[] bytes = (byte[]) this.second;
                return Boolean.valueOf(channel.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes), true)));
            }
            case 7: {
                // Under the manager's lock: the start is still the session's current reservation,
                // so it now counts as running.
                PeerSession session = (PeerSession) this.first;
                Ref.LongRef generation = (Ref.LongRef) this.second;
                Ref.BooleanRef claimed = (Ref.BooleanRef) this.third;
                synchronized (session.stateLock) {
                    if (!session.closing && session.generation == generation.element && session.ended) {
                        session.state++;
                        claimed.element = true;
                    }
                }
                return Boolean.TRUE;
            }
            default:
                throw new IllegalStateException("No step for kind " + this.kind);
        }
    }
}
