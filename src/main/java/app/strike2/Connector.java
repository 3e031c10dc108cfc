/*
 * Contract for a remote connection that exposes its id, token and url, can authenticate, and can
 * start a SignalingChannel.
 */
package app.strike2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

import app.diagnostics.RecoveryCondition;

public interface Connector {
    String getId();

    String getToken();

    String getUrl();

    void authenticate(RecoveryCondition exception) throws IOException, InterruptedException, NoSuchAlgorithmException, JSONException;

    SignalingChannel start() throws IOException, InterruptedException;
}
