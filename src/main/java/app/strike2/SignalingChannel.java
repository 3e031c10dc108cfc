// One running remote-access transport (a tunnel process, or the Strike Services stack) as TunnelMonitor
// holds it.
package app.strike2;

import org.json.JSONException;

import app.vehicle.RemoteHandler;

public interface SignalingChannel {
    /** Whether the transport can take connections now. */
    boolean isReady();

    /** The listener gets each message that explains why the transport is failing. */
    void subscribe(q0.l_2 listener);

    /** Stops the transport; true when it is gone. */
    boolean stop() throws InterruptedException;

    /** Why the transport ended, with its last output. */
    RemoteHandler snapshot() throws InterruptedException, JSONException;

    /** True while the transport is still running (for a tunnel, while its process is alive). */
    boolean isClosed();
}
