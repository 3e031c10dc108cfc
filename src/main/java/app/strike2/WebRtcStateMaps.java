package app.strike2;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

/**
 * Lookup tables from WebRTC enum ordinals to small case numbers, starting at 1, for switching on
 * those states. A state with no entry maps to 0.
 */
public abstract class WebRtcStateMaps {
    public static final int[] $SwitchMap$org$webrtc$DataChannel$State;
    public static final int[] $SwitchMap$org$webrtc$PeerConnection$IceConnectionState;

    static {
        int[] channelStates = new int[DataChannel.State.values().length];
        // If a constant is missing from the loaded WebRTC library, NoSuchFieldError is raised.
        // Catching it leaves that slot at 0 instead of failing class initialization.
        try {
            channelStates[DataChannel.State.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            channelStates[DataChannel.State.CLOSING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            channelStates[DataChannel.State.CLOSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$org$webrtc$DataChannel$State = channelStates;
        int[] iceStates = new int[PeerConnection.IceConnectionState.values().length];
        try {
            iceStates[PeerConnection.IceConnectionState.DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iceStates[PeerConnection.IceConnectionState.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iceStates[PeerConnection.IceConnectionState.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iceStates[PeerConnection.IceConnectionState.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            iceStates[PeerConnection.IceConnectionState.CLOSED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$org$webrtc$PeerConnection$IceConnectionState = iceStates;
        int[] streamStates = new int[StreamState.values().length];
        try {
            streamStates[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            streamStates[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            streamStates[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            streamStates[1] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
