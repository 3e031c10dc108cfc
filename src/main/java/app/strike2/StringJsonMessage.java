// A phone's offer relayed by the signalling service: type is the phone (call) id it came from, payload
// its "data" object.
package app.strike2;

import org.json.JSONObject;

public final class StringJsonMessage extends ConnectionBase {
    public final String type;
    public final JSONObject payload;

    public StringJsonMessage(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }
}
