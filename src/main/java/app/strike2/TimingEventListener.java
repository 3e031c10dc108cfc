/*
 * OkHttp event listener that records a call's connection progress into a shared ConnectionState,
 * setting connected, tlsDone and answered as the matching events fire and stamping lastNanos with
 * the time of the latest one.
 */
package app.strike2;

import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

public final class TimingEventListener extends EventListener {
    /**
     * Held by reference, so the creator sees every update the listener makes.
     */
    public final ConnectionState state;

    public TimingEventListener(ConnectionState connectionState) {
        this.state = connectionState;
    }

    @Override
    public final void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        ConnectionState connectionState = this.state;
        // Connect end sets connected and tlsDone together.
        connectionState.connected = true;
        connectionState.tlsDone = true;
        // System.nanoTime values only mean something as differences from other nanoTime readings.
        connectionState.lastNanos = System.nanoTime();
    }

    @Override
    public final void responseHeadersStart(Call call) {
        // The first response headers mark the call as answered.
        this.state.answered = true;
        this.state.lastNanos = System.nanoTime();
    }

    @Override
    public final void secureConnectEnd(Call call, Handshake handshake) {
        this.state.tlsDone = true;
        this.state.lastNanos = System.nanoTime();
    }

    @Override
    public final void secureConnectStart(Call call) {
        // A TLS handshake only starts once the socket is connected, so connected is set here,
        // ahead of connectEnd.
        this.state.connected = true;
        this.state.lastNanos = System.nanoTime();
    }
}
