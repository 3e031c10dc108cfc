// Reads a short identifier (a state, a method, a transport) from a status object for the issue report:
// only a plain token is shown, anything else is marked.
package app.strike2;

import java.util.regex.Pattern;

import org.json.JSONObject;

public final class IdSanitizer {
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_.-]{1,64}");

    private IdSanitizer() {
    }

    public static String readValidId(String key, JSONObject status) {
        Object value = status == null ? null : status.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "none";
        }
        if (value instanceof String && ID.matcher((String) value).matches()) {
            return (String) value;
        }
        return "invalid";
    }
}
