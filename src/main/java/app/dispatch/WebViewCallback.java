// One-argument callbacks bound to the shell WebView; kind picks the job: 0 cancels a posted retry
// tick, 1 makes one retry of the shell page then calls the given completion, 2 takes the page's
// sidebar-covered state, 3 runs a player event script in the page.
package app.dispatch;

import android.webkit.WebView;

import kotlin.Unit;

public final class WebViewCallback implements q0.l_2 {
    public final WebView view;
    public final int kind;

    public WebViewCallback(WebView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object d(Object arg) {
        WebView view = this.view;
        switch (this.kind) {
            case 0:
                view.removeCallbacks((Runnable) arg);
                return Unit.INSTANCE;
            case 1: {
                ShellWebViewClient client = ShellWebView.webClient;
                // Only the view still tracked by the shell retries, and not while the status poll
                // holds the retry back or a load is already under way.
                if (ShellWebView.webView == view && client != null && !client.destroyed && client.url != null) {
                    DelayedTrigger timer = client.retryTimer;
                    if (timer != null && !timer.paused) {
                        client.loadPendingUrl(view);
                    }
                }
                ((q0.a_2) arg).a();
                return Unit.INSTANCE;
            }
            case 2:
                view.post(new DeferredCall(0, view, ((Boolean) arg).booleanValue()));
                return Unit.INSTANCE;
            default:
                view.evaluateJavascript((String) arg, null);
                return Unit.INSTANCE;
        }
    }
}
