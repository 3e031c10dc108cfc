// Renamed okhttp3.EventListener, as TimingEventListener extends it, with the four callbacks it overrides under
// the first commit's names: onReady when TCP is up and TLS starts (secureConnectStart), onClose when TLS is done
// (secureConnectEnd), onConnectStart when the connection is fully made (connectEnd, protocol dropped) and onStop
// when the answer's headers start to arrive (responseHeadersStart). Each is given the call as app.http.HttpCall.
package http;

import java.net.InetSocketAddress;
import java.net.Proxy;

import app.http.HttpCall;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealCall;

public abstract class CallEventListener extends EventListener {
    public void onConnectStart(HttpCall call, InetSocketAddress inetSocketAddress, Proxy proxy) {}

    public void onStop(HttpCall call) {}

    public void onClose(HttpCall call) {}

    public void onReady(HttpCall call) {}

    @Override
    public final void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        onConnectStart(new HttpCall((RealCall) call), inetSocketAddress, proxy);
    }

    @Override
    public final void secureConnectStart(Call call) {
        onReady(new HttpCall((RealCall) call));
    }

    @Override
    public final void secureConnectEnd(Call call, Handshake handshake) {
        onClose(new HttpCall((RealCall) call));
    }

    @Override
    public final void responseHeadersStart(Call call) {
        onStop(new HttpCall((RealCall) call));
    }
}
