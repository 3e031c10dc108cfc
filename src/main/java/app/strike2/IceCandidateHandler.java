/*
 * Deferred action that applies one remote ICE candidate to a PhoneSession. It drops the candidate
 * unless the ufrag field matches the session's remoteId and the owner still treats the session as
 * alive. It then checks the candidate's ufrag token against the session's lastError value and
 * removes the peer on a mismatch. Accepted candidates are buffered in pendingCandidates while the
 * session is not stopped, or added straight to its PeerConnection once it is stopped.
 */
package app.strike2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

import app.util.Strings;

public final class IceCandidateHandler implements q0.a_2 {
    public final PhoneSession session;
    public final String ufrag;
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidateHandler(PhoneSession session, String ufrag, String sdpMid, int sdpMLineIndex, String sdp) {
        this.session = session;
        this.ufrag = ufrag;
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public final Object a() {
        PhoneSession stalled = this.session;
        String ufrag = this.ufrag;
        String sdpMid = this.sdpMid;
        int isVisible = this.sdpMLineIndex;
        String origin = this.sdp;
        if (!r0.h_2.a(stalled.remoteId, ufrag)) {
            return d0.g_2.a;
        }
        IceCandidate worker = new IceCandidate(sdpMid, isVisible, origin);
        ArrayList<IceCandidate> commands = stalled.pendingCandidates;
        PeerConnectionManager owner = stalled.owner;
        if (!owner.isConnectionAlive(stalled)) {
            return d0.g_2.a;
        }
        String sdp = worker.sdp;
        String expected = stalled.lastError;
        // The candidate must carry exactly the expected ufrag, or get it appended when it has none
        String enabled = null;
        // An empty lastError leaves enabled null, so the peer is removed.
        if (expected.length() != 0) {
            List list = x0.l_2.b0(sdp, new char[]{' '}, 0, 6);
            u0.a_2 contains = e0.n_2.u(list);
            ArrayList status = new ArrayList();
            Iterator output = contains.iterator();
            // Collects every index whose token is exactly "ufrag".
            while (true) {
                u0.b_2 derivativeWord = (u0.b_2) output;
                if (!derivativeWord.d) {
                    break;
                }
                int raw = ((Number) derivativeWord.next()).intValue();
                if (r0.h_2.a(list.get(raw), "ufrag")) {
                    status.add(Integer.valueOf(raw));
                }
            }
            if (status.isEmpty()) {
                enabled = Strings.concat(sdp, " ufrag ", expected);
            } else if (status.size() == 1 && ((Number) status.get(0)).intValue() + 1 < list.size() && r0.h_2.a(list.get(((Number) status.get(0)).intValue() + 1), expected)) {
                enabled = sdp;
            }
        }
        if (enabled == null) {
            owner.removePeer(stalled);
            return d0.g_2.a;
        }
        IceCandidate adjusted = new IceCandidate(worker.sdpMid, worker.sdpMLineIndex, enabled);
        if (!stalled.stopped) {
            // The buffer holds at most 32 candidates; with 32 already queued, the next one removes
            // the peer instead.
            if (commands.size() < 32) {
                commands.add(adjusted);
                return d0.g_2.a;
            }
            owner.removePeer(stalled);
            return d0.g_2.a;
        }
        PeerConnection name = stalled.peerConnection;
        if (name != null) {
            name.addIceCandidate(adjusted);
        }
        return d0.g_2.a;
    }
}
