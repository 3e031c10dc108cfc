/*
 * Adapts a WebView ValueCallback to a no-argument callback. Both kinds discard the received string
 * and just call callback.a().
 */
package app.dispatch;

import android.webkit.ValueCallback;

public final class ResultCallback implements ValueCallback<String> {

	public final int kind;

	public final q0.a_2 callback;

	public ResultCallback(q0.a_2 callback, int kind) {
		this.kind = kind;
		this.callback = callback;
	}

	@Override
	public final void onReceiveValue(String value) {
		switch(this.kind){
			case 0:{
				final String it = (String)value;
				this.callback.a();
				return;
			}
			default:{
				final String it = (String)value;
				this.callback.a();
				return;
			}
		}
	}
}
