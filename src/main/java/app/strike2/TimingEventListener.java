package app.strike2;

import app.http.HttpCall;

import java.net.InetSocketAddress;
import java.net.Proxy;

import http.CallEventListener;

/**
 * Records call progress into the shared ConnectionState. Each callback stamps lastNanos with
 * System.nanoTime, which is meaningful only for elapsed-time comparisons.
 */
public final class TimingEventListener extends CallEventListener {
    public final ConnectionState state;

    public TimingEventListener(ConnectionState connectionState) {
        this.state = connectionState;
    }

    @Override
    public final void onConnectStart(HttpCall httpCall, InetSocketAddress inetSocketAddress, Proxy proxy) {
        ConnectionState connectionState = this.state;
        // Connect start sets ready and closed together.
        connectionState.ready = true;
        connectionState.closed = true;
        connectionState.lastNanos = System.nanoTime();
    }

    @Override
    public final void onStop(HttpCall call) {
        this.state.stopped = true;
        this.state.lastNanos = System.nanoTime();
    }

    @Override
    public final void onClose(HttpCall call) {
        this.state.closed = true;
        this.state.lastNanos = System.nanoTime();
    }

    @Override
    public final void onReady(HttpCall call) {
        this.state.ready = true;
        this.state.lastNanos = System.nanoTime();
    }
}
