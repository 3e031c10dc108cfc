/*
 * Turns one signaling JSON object into a typed event, or returns null for anything it does not
 * accept. Each of four message types names its sender in its own field, and that value must be a
 * lowercase UUID. Each type also needs an exact key count, so one extra or missing field rejects
 * the message.
 */
package app.strike2;

import org.json.JSONException;
import org.json.JSONObject;

import app.functions.Intrinsics;
import app.text.Pattern;

public abstract class MessageParser {
  public static final Pattern uuidPattern =
      new Pattern("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

  public static final Pattern keyPattern = new Pattern("[A-Za-z0-9_-]{43}");

  public static final ConnectionBase parseMessage(JSONObject message) throws JSONException {
    Object kind = message.opt("type");
    String type = kind instanceof String ? (String) kind : null;
    if (type == null) return null;
    Object source;
    switch (type) {
      case "offer":
        source = message.opt("from");
        break;
      case "candidate":
        source = message.opt("from");
        break;
      case "presence":
        source = message.opt("phoneId");
        break;
      case "unavailable":
        source = message.opt("peer");
        break;
      default:
        return null;
    }
    String uuid = source instanceof String ? (String) source : null;
    if (uuid == null || !uuidPattern.matches(uuid)) return null;

    switch (type) {
      case "offer":
        // Three keys means type, sender and data, where data must be an object; a candidate also
        // accepts an explicit null data.
        return message.length() != 3 || !(message.opt("data") instanceof JSONObject)
            ? null
            : new StringJsonMessage(uuid, message.getJSONObject("data"));
      case "candidate":
        return message.length() != 3
                || !message.has("data")
                || !(message.opt("data") instanceof JSONObject) && !message.isNull("data")
            ? null
            : new StringJsonEvent(uuid, message.optJSONObject("data"));
      case "presence":
        // For example, {"type":"presence","phoneId":id,"role":"phone","online":true} has four keys
        // and gives an event with true; adding any field gives null.
        return message.length() != 4
                || !Intrinsics.areEqual(message.opt("role"), "phone")
                || !(message.opt("online") instanceof Boolean)
            ? null
            : new ErrorEvent(uuid, message.getBoolean("online"));
      case "unavailable":
        return message.length() != 2 ? null : new TokenEvent(uuid);
      default:
        return null;
    }
  }
}
