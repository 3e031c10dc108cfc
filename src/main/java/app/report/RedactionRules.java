/*
 * Collects the keyword lists and regular expressions for spotting private details in log text. The
 * keyword lists cover phone projection, connections and phone data; the patterns cover email
 * addresses, MAC addresses, SSIDs, device names, secrets and long digit runs. joinRedacted builds
 * one string from a list with a single-space separator and a ReportMapper of kind 11.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;

public abstract class RedactionRules {
    public static final List projectionTokens = e0.n_2.w(new String[]{"androidauto", "carplay", "projection.sink", "projectionservice", "gearhead", "iap2", "hotspotconnect"});
    public static final ArrayList connectionTokens = e0.m_2.a0(projectionTokens, e0.n_2.w(new String[]{"bluetooth", "bt_", "btif", "bta_", "a2dp", "hfp", "headset", "rfcomm", "hostapd", "softap", "hotspot", "p2p", "tether"}));
    public static final List phoneTokens = e0.n_2.w(new String[]{"bluetoothcall", "pbap", "phonebook", "contacts", "calllog", "call_log", "sms", "mms", "mapclient"});
    public static final x0.i_2 emailPattern = new x0.i_2("[\\w.+-]+@[\\w-]+\\.[\\w.]+");
    /**
     * X and x are accepted where hex digits go, so addresses that are already masked still match.
     */
    public static final x0.i_2 macPattern = new x0.i_2("\\b(?:[0-9A-Fa-fXx]{2}[:-]){5}[0-9A-Fa-fXx]{2}\\b");
    /**
     * Group 1 keeps the ssid= or ssid: prefix apart from the value. The value is either a quoted
     * string or text up to whitespace, a comma or a semicolon.
     */
    public static final x0.i_2 ssidPattern = new x0.i_2("(?i)\\b(ssid\\s*[=:]\\s*)(\"[^\"]*\"|[^\\s,;]+)");
    public static final x0.i_2 deviceNamePattern = new x0.i_2("(?i)\\b(m?(?:device|friendly|remote|local|bt)?_?name\\s*[=:]\\s*)[^,;)\\]\\}\\n]*");
    /**
     * Group 1 keeps the key name and separator; the value runs to the next whitespace, so a bare
     * key= followed by a value of any kind matches.
     */
    public static final x0.i_2 secretPattern = new x0.i_2("(?i)\\b((?:password|passphrase|psk|preshared_?key|pwd|pin|key)\\s*[=:]\\s*)\\S+");
    /**
     * Any run of eight or more digits, with an optional leading plus, matches, so long numeric IDs
     * match as well as phone numbers.
     */
    public static final x0.i_2 phonePattern = new x0.i_2("\\+?\\d{8,}");

    public static final String joinRedacted(List list) {
        return e0.m_2.T(list, " ", null, null, new ReportMapper(11), 30);
    }
}
