package app.strike2;

import app.camera.DiagnosticTask;
import app.vehicle.SessionTask;
import kotlin.jvm.internal.Intrinsics;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class SdpCallback implements SdpObserver {
    public final int mode;
    public final String expectedGeneration;
    public final PhoneSession owner;
    public final Object payload;
    public final PhoneSession session;
    public final String generation;

    /**
     * mode picks which callback acts: 0 on create success, 1 and 2 on set success. payload is a
     * PeerConnection for modes 0 and 1 and a SessionDescription for mode 2.
     */
    public SdpCallback(PhoneSession owner, String generation, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.generation = generation;
        this.payload = payload;
        Intrinsics.checkNotNullParameter(generation, "generation");
        this.session = owner;
        this.expectedGeneration = generation;
    }

    public final void markDone() {
    }

    @Override // org.webrtc.SdpObserver
    public final void onCreateFailure(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
        // The peer is removed only if the session still matches this callback's generation, so a
        // failure from an outdated negotiation is ignored.
        if (PhoneSession.matchesRemote(this.session, this.expectedGeneration)) {
            this.session.owner.removePeer(this.session);
        }
    }

    @Override // org.webrtc.SdpObserver
    public void onCreateSuccess(SessionDescription description) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(description, "description");
                PeerConnection peerConnection = (PeerConnection) this.payload;
                PhoneSession phoneSession = this.owner;
                String str = this.generation;
                // The created description is handed to the owner through onStateUpdate rather than
                // acted on inside this callback.
                phoneSession.onStateUpdate(new DiagnosticTask(phoneSession, str, description, peerConnection, 5));
                return;
            default:
                Intrinsics.checkNotNullParameter(description, "description");
                return;
        }
    }

    @Override // org.webrtc.SdpObserver
    public final void onSetFailure(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (PhoneSession.matchesRemote(this.session, this.expectedGeneration)) {
            this.session.owner.removePeer(this.session);
        }
    }

    @Override // org.webrtc.SdpObserver
    public void onSetSuccess() {
        switch (this.mode) {
            case 1:
                PeerConnection peerConnection = (PeerConnection) this.payload;
                PhoneSession phoneSession = this.owner;
                String str = this.generation;
                phoneSession.onStateUpdate(new SessionTask(phoneSession, str, peerConnection, 11));
                return;
            case 2:
                SessionDescription sessionDescription = (SessionDescription) this.payload;
                PhoneSession phoneSession2 = this.owner;
                String str2 = this.generation;
                phoneSession2.onStateUpdate(new SessionTask(phoneSession2, str2, sessionDescription, 12));
                return;
            // Mode 0 does nothing once a description is set; other modes do nothing here either.
            default:
                return;
        }
    }
}
