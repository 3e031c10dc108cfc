// Steps of the phone link that run on the PeerConnectionManager's executor, the kind choosing the body
// (a merged lambda class): 11 answers an applied offer, 12 sends the applied answer, 28 runs one
// queued step of a phone session and gives back its permit.
package app.vehicle;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import app.strike2.PhoneSession;
import app.strike2.SdpCallback;

public final class SessionTask implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public SessionTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    public SessionTask(Object first, Object second, int kind) {
        this(first, second, null, kind);
    }

    @Override
    public final Object a() {
        try {
            switch (this.kind) {
                case 11: {
                    // The phone's offer is applied: the buffered candidates go in, then the answer
                    // is made.
                    PhoneSession session = (PhoneSession) this.first;
                    String remoteId = (String) this.second;
                    PeerConnection connection = (PeerConnection) this.third;
                    if (!PhoneSession.matchesRemote(session, remoteId)) {
                        return kotlin.Unit.INSTANCE;
                    }
                    session.stopped = true;
                    ArrayList<IceCandidate> waiting = new ArrayList<>(session.pendingCandidates);
                    session.pendingCandidates.clear();
                    for (IceCandidate candidate : waiting) {
                        connection.addIceCandidate(candidate);
                    }
                    connection.createAnswer(new SdpCallback(session, remoteId, connection, 0), new MediaConstraints());
                    return kotlin.Unit.INSTANCE;
                }
                case 12: {
                    // The answer is in force: it goes to the phone under the offer's session id.
                    PhoneSession session = (PhoneSession) this.first;
                    String remoteId = (String) this.second;
                    SessionDescription answer = (SessionDescription) this.third;
                    if (!PhoneSession.matchesRemote(session, remoteId)) {
                        return kotlin.Unit.INSTANCE;
                    }
                    JSONObject data = new JSONObject().put("sessionId", remoteId).put("sdp", answer.description).put("version", 1);
                    if (!session.outbox.sendSignal("answer", session.callId, data)) {
                        session.owner.removePeer(session);
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 28: {
                    // A step that fails drops the phone; the permit comes back either way.
                    q0.a_2 step = (q0.a_2) this.first;
                    PhoneSession session = (PhoneSession) this.second;
                    try {
                        step.a();
                    } catch (Exception e) {
                        session.owner.removePeer(session);
                    } finally {
                        session.sendPermits.release();
                    }
                    return kotlin.Unit.INSTANCE;
                }
                default:
                    throw new IllegalStateException("No step for kind " + this.kind);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
