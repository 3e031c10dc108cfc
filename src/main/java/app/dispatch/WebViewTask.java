/*
 * Runs deferred work against the shared WebView, but only while ShellWebView still holds the same
 * view instance, so tasks made for a replaced view do nothing. Kind 0 re-reads home screen
 * settings and rebuilds it. Any other kind sends the view to the local lock page.
 */
package app.dispatch;

import android.webkit.WebView;

import app.ui.AppScreen;
import app.ui.DeferredAction;
import app.ui.HomeScreen;
import net.NetworkUtils;

public final class WebViewTask implements Runnable {
    public final int kind;
    public final WebView view;

    public WebViewTask(WebView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (ShellWebView.webView != this.view) break;
                HomeScreen homeScreen = ShellWebView.screen;
                // Skips if no home screen exists or it has been destroyed.
                if (homeScreen == null || homeScreen.destroyed) break;
                try {
                    if (homeScreen.reloadSettings()) {
                        AppScreen currentScreen = homeScreen.screen;
                        if (currentScreen == AppScreen.WEB) {
                            // Bumps the depth counter and passes the new value to the action that
                            // runs after the next paint.
                            int counter = ++homeScreen.pageDepth;
                            homeScreen.webFullscreen = true;
                            homeScreen.updateChromeVisibility();
                            ShellWebView.waitForPaint(new DeferredAction(homeScreen, counter, 1));
                        }
                        homeScreen.rebuild();
                    }
                } catch (Exception e) {
                    // Any failure while reloading or rebuilding is handed to the screen's web
                    // fallback.
                    homeScreen.fallBackToWeb(e);
                }
                break;
            default:
                if (ShellWebView.webView != this.view) break;
                this.view.loadUrl(NetworkUtils.buildLocalUrl("/lock"));
                break;
        }
    }
}
