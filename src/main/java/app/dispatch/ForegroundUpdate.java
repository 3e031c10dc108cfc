/*
 * Applies a delayed running flag to the shared page session. It drops the update if the web view
 * or player token changed since it was posted.
 */
package app.dispatch;

import android.webkit.WebView;

public final class ForegroundUpdate implements Runnable {

	public final WebView view;
	public final VideoPlayer state;
	public final long token;
	public final boolean enabled;

	public ForegroundUpdate(WebView view, VideoPlayer state, long token, boolean enabled) {
		this.view = view;
		this.state = state;
		this.token = token;
		this.enabled = enabled;
	}

	@Override
	public final void run() {
		WebView view = this.view;
		VideoPlayer state = this.state;
		final long token = this.token;
		final boolean enabled = this.enabled;
		if (ShellWebView.webView == view && state.token == token) {
			Debouncer pageSession = ShellWebView.pageSession;
			// Only a real change acts. Turning off schedules the session when it is stopped.
			// Turning on clears cancelled before calling onStop.a(), so a repeat does not call it
			// again.
			if (pageSession.running != enabled) {
				pageSession.running = enabled;
				if (!(enabled)) {
					if (pageSession.stopped) {
						pageSession.schedule();
					}
				} else if (pageSession.cancelled) {
					pageSession.cancelled = false;
					pageSession.onStop.a();
				}
			}
		}
	}
}
