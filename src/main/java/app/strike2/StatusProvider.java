// Supplies the remote-access connection state as JSON (the "connection" of the online status).
package app.strike2;

import org.json.JSONObject;

public interface StatusProvider {
    JSONObject snapshot();
}
