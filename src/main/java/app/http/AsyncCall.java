// Renamed okhttp3.internal.connection.RealCall.AsyncCall, as the first commit's dispatcher copy calls it; hands
// on to the real async call.
package app.http;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Callback;
import okhttp3.internal.connection.RealCall;

public final class AsyncCall implements Runnable {
    public final HttpCall owner;
    public final Callback callback;
    public final AtomicInteger callsPerHost;
    final RealCall.AsyncCall call;

    public AsyncCall(HttpCall owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
        this.call = owner.call.new AsyncCall(callback);
        this.callsPerHost = call.getCallsPerHost();
    }

    @Override
    public void run() {
        call.run();
    }
}
