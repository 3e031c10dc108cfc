/*
 * Runs one of four deferred actions, chosen by kind, on a target object with a boolean. It either
 * syncs the home screen's overlay state with a web view, forwards the flag to a LambdaAdapter or
 * RecorderAction, or applies an acc flag to the hub and sends it to the session. Checked
 * exceptions from any case are rethrown unchecked through sneakyThrow.
 */
package app.dispatch;

import app.bridge.HubState;
import app.bridge.SessionHolder;
import app.device.PinSessions;
import app.device2.SnapshotPublisher;
import app.ui.ConditionAction;
import app.ui.HomeScreen;
import app.vehicle.RecorderAction;

import android.webkit.WebView;

import org.json.JSONObject;

public final class DeferredCall implements Runnable {

	public final int kind;

	public final Object target;
	public final boolean flag;

	public DeferredCall(int kind, Object target, boolean flag) {
		this.kind = kind;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final void run() {
		try{
			switch(this.kind){
				case 0:{
					final WebView view = (WebView)this.target;
					final boolean menuOpen = this.flag;
					// Acts only if this view is still the current shell web view and its screen is
					// not destroyed; a call from a replaced view does nothing.
					if(ShellWebView.webView==view){
						final HomeScreen screen = ShellWebView.screen;
						if(screen!=null && !screen.destroyed){
							try{
								screen.webOverlayOpen = menuOpen;
								// Opening applies chrome visibility at once, while closing waits
								// for the web view's next paint before running ConditionAction.
								// Any failure switches the screen to fallBackToWeb.
								if(menuOpen){
									screen.updateChromeVisibility();
								}else{
									final WebView cur = ShellWebView.webView;
									ShellWebView.waitForPaint(new ConditionAction(screen, 0));
								}
							}catch(Exception fail){
								screen.fallBackToWeb(fail);
							}
						}
					}
					return;
				}
				case 1:{
					((LambdaAdapter)this.target).apply2(this.flag);
					return;
				}
				case 2:{
					((RecorderAction)this.target).update(this.flag);
					return;
				}
				default:{
					final SessionHolder holder = (SessionHolder)this.target;
					final boolean on = this.flag;
					HubState state = holder.hubState;
					// Without a hub state, only the message below is sent. If a publish is already
					// pending, the snapshot is left alone. Otherwise, under pub.lock,
					// lastCheckedMs is bumped by one and the snapshot is marked dirty and
					// published.
					if(state!=null){
						state.acc.update(on);
						SnapshotPublisher pub = state.publisher;
						synchronized(pub.lock){
							if(!pub.pending){
								pub.lastCheckedMs++;
								pub.dirty = true;
								pub.publish();
							}
						}
					}
					if(!on){
						PinSessions.lockSessions();
					}
					final JSONObject payload = new JSONObject().put("op","acc").put("on",on);
					r0.h_2.d(payload,"put(...)");
					holder.send(payload);
					return;
				}
			}
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions (such as JSONException) without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
