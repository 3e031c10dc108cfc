// Called back once the car's cookie is in the WebView's cookie store: only then may the shell
// load pages, so it marks the client's start path and loads what is waiting.
package app.dispatch;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.device.AppLog;
import app.ui.HomeScreen;
import net.NetworkUtils;

public final class OpenData implements ValueCallback<Boolean> {
    public final WebView view;
    public final ShellWebViewClient client;
    public final String cookie;

    public OpenData(WebView view, ShellWebViewClient client, String cookie) {
        this.view = view;
        this.client = client;
        this.cookie = cookie;
    }

    @Override
    public final void onReceiveValue(Boolean stored) {
        if (stored == null || !stored.booleanValue()) {
            AppLog.warn("WebUi", "the screen's cookie was not stored", null);
        }
        ShellWebViewClient client = this.client;
        if (ShellWebView.webView != this.view || client.destroyed) {
            return;
        }
        // The home screen's requests go out with the car's cookie from now on.
        HomeScreen screen = ShellWebView.screen;
        if (screen != null) {
            screen.setSessionCookie(this.cookie);
            screen.setWebReady(true);
        }
        client.setStartPath(client.url != null ? client.url : NetworkUtils.buildLocalUrl("/"));
        if (client.getAttached() && client.getPendingLoad()) {
            client.loadPendingUrl(this.view);
        }
    }
}
