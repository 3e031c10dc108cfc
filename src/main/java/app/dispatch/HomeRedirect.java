/*
 * Runnable that sends the home screen back home. Unless the web view client is marked destroyed
 * when it runs, it first resets the given WebView's page and then tells the home screen to go
 * home.
 */
package app.dispatch;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.ui.HomeScreen;

public final class HomeRedirect implements Runnable {
    public final HomeScreen listener;
    public final int mode;
    public final ShellWebViewClient host;
    public final WebView view;

    public HomeRedirect(@NonNull ShellWebViewClient host, @NonNull WebView view, @NonNull HomeScreen listener, int mode) {
        this.listener = listener;
        this.mode = mode;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode take the same steps, so the mode value does not change what
        // happens.
        switch (mode) {
            case 0:
                if (!host.destroyed) {
                    host.resetPage(view);
                    listener.goHome();
                }
                break;
            default:
                if (!host.destroyed) {
                    host.resetPage(view);
                    listener.goHome();
                }
                break;
        }
    }
}
