/*
 * Calls its stored callback once the WebView reports the visual state request complete, ignoring
 * the request id.
 */
package app.dispatch;

import android.webkit.WebView;

public final class VisualStateListener extends WebView.VisualStateCallback {

	public final q0.a_2 callback;

	public VisualStateListener(q0.a_2 callback) {
		this.callback = callback;
	}

	@Override
	public final void onComplete(long requestId) {
		this.callback.a();
	}
}
