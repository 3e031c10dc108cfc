// Stand-in for org.webrtc.SdpObserver of Google's WebRTC Android library (not on Maven Central).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
