// A phone's trickled ICE candidate relayed by the signalling service: type is the phone (call) id, payload
// its "data" object, which may be null.
package app.strike2;

import org.json.JSONObject;

public final class StringJsonEvent extends ConnectionBase {
    public final String type;
    public final JSONObject payload;

    public StringJsonEvent(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }
}
