// Timeouts scheduled by the phone link, the kind choosing the body. Kind 8 ends a live stream that sent
// no key frame within 60 s of its start. Kind 1 reads, on the WebView's own thread, the status the home
// screen holds, as JSON text into the given reference, and opens the latch (ActionTask 5).
package app.vehicle;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import android.webkit.WebView;

import org.json.JSONObject;

import app.dispatch.ShellWebView;
import app.functions.ObjectRef;
import app.ui.HomeScreen;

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
            case 1: {
                WebView view = (WebView) this.first;
                ObjectRef result = (ObjectRef) this.second;
                CountDownLatch latch = (CountDownLatch) this.third;
                try {
                    // Only the tracked view's own screen answers; a replaced view keeps "null".
                    HomeScreen screen = ShellWebView.webView == view ? ShellWebView.screen : null;
                    JSONObject status = screen != null && !screen.destroyed ? screen.status : null;
                    if (status != null) {
                        result.element = status.toString();
                    }
                } finally {
                    latch.countDown();
                }
                return;
            }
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
