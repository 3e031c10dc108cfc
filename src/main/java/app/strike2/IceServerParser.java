package app.strike2;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public abstract class IceServerParser {

    // Lowercase hyphenated UUID.
    public static final x0.i_2 UUID_PATTERN = new x0.i_2("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    /**
     * Strict parser for a list of ICE servers. Rejects anything that does not have exactly the
     * expected shape.
     *
     * @param iceServers the ICE server objects, each with exactly "urls", "username" and "credential"
     * @param expiresAtRealtime expiry on the elapsedRealtime clock; must be 1-10 min out to be accepted
     * @return the validated ICE servers, or null on any violation
     */
    public static final ArrayList<PeerConnection.IceServer> parseIceServers(JSONArray iceServers, long expiresAtRealtime) {
        // Uses elapsedRealtime, so changing the wall clock does not move the expiry window.
        long now = SystemClock.elapsedRealtime();
        // Accepted window is (now + 60 s, now + 600 s]. E.g. with now = 1,000,000 the accepted
        // range is 1,060,001 to 1,600,000.
        if (expiresAtRealtime <= now + 60_000 || expiresAtRealtime > now + 600_000)
            return null; // expires too soon, or too far out
        // Between 1 and 8 servers; an empty array is rejected, not treated as "no servers".
        if (iceServers.length() < 1 || iceServers.length() >= 9)
            return null;
        ArrayList<PeerConnection.IceServer> out = new ArrayList<>();
        for (int i = 0; i < iceServers.length(); i++) {
            JSONObject s = iceServers.optJSONObject(i);
            if (s == null)
                return null;
            JSONArray urls = s.optJSONArray("urls");
            // Each server needs 1 to 8 URLs.
            if (urls == null || urls.length() < 1 || urls.length() >= 9)
                return null;
            ArrayList<String> turnUrls = new ArrayList<>(urls.length());
            for (int j = 0; j < urls.length(); j++) {
                Object url = urls.opt(j);
                // A single non-string URL rejects the whole list, not just that server.
                if (!(url instanceof String))
                    return null;
                turnUrls.add((String) url);
            }
            // Only turn: and turns: URLs are accepted.
            for (String url : turnUrls)
                if (!Pattern.compile("turns?:[^\\s]{1,512}").matcher(url).matches())
                    return null;
            Object usernameValue = s.opt("username");
            String username = usernameValue instanceof String ? (String) usernameValue : null;
            if (username == null)
                return null;
            Object passwordValue = s.opt("credential");
            String password = passwordValue instanceof String ? (String) passwordValue : null;
            if (password == null)
                return null;
            // Exactly three keys; checked after the three lookups, so any extra key rejects the
            // server.
            if (s.length() != 3)
                return null;
            int usernameLen = username.length();
            // Username and credential must each be 1 to 256 characters.
            if (1 > usernameLen || usernameLen >= 257)
                return null;
            int passwordLen = password.length();
            if (1 > passwordLen || passwordLen >= 257)
                return null;
            out.add(PeerConnection.IceServer.builder(turnUrls).setUsername(username).setPassword(password).createIceServer());
        }
        // All-or-nothing: a partial list is never returned.
        return out;
    }


}
