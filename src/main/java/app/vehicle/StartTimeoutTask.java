// Timeouts scheduled by the phone link, the kind choosing the body. Kind 8 ends a live stream that sent
// no key frame within 60 s of its start.
package app.vehicle;

import java.util.UUID;

import app.strike2.ChannelReader;
import app.strike2.PeerSession;
import app.strike2.PhoneSession;
import kotlin.jvm.internal.Ref;

public final class StartTimeoutTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public StartTimeoutTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8: {
                PeerSession session = (PeerSession) this.first;
                Ref.LongRef generation = (Ref.LongRef) this.second;
                ChannelReader reader = (ChannelReader) this.third;
                synchronized (session.stateLock) {
                    if (session.closing || session.generation != generation.element || reader.closed.get()) {
                        return;
                    }
                    session.timeoutTask = null;
                }
                UUID stream = reader.uuid;
                session.stopStream(stream, true);
                PhoneSession.sendStateReply$default(session.transport, null, "ended", stream == null ? null : stream.toString(), null, null, null, null, 252);
                return;
            }
            default:
                throw new IllegalStateException("No timeout for kind " + this.kind);
        }
    }
}
