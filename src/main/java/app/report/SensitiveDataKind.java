/*
 * Lists the kinds of sensitive data and gives each a singular label, a plural label and a
 * placeholder string, in that constructor order.
 */
package app.report;

/*
Kind of sensitive data for scrubbing function.
*/
public enum SensitiveDataKind {
    /**
     * CARD, PROPERTY, CAMERA_MODULE and AUDIT carry an empty placeholder, unlike the bracketed
     * text of the others.
     */
    CARD("card ID", "card IDs", ""),
    VIN("VIN", "VINs", "[VIN]"),
    IMEI("IMEI", "IMEIs", "[IMEI]"),
    SIM("SIM card ID", "SIM card IDs", "[SIM]"),
    MAC("hardware address", "hardware addresses", "[hardware address]"),
    EMAIL("email address", "email addresses", "[email]"),
    PHONE("phone number", "phone numbers", "[phone]"),
    ADDRESS("address", "addresses", "[address]"),
    SECRET("secret", "secrets", "[secret]"),
    ZONE("time zone name", "time zone names", "[time zone]"),
    TUNNEL("tunnel command", "tunnel commands", "[arguments]"),
    SHARE("share name", "share names", "[share]"),
    PROPERTY("identifying property", "identifying properties", ""),
    CAMERA_MODULE("camera module value", "camera module values", ""),
    AUDIT("audit line", "audit lines", "");

    public final String label;

    public final String pluralLabel;

    /**
     * Bracketed text such as "[VIN]". TUNNEL's placeholder is "[arguments]" rather than its own
     * name.
     */
    public final String placeholder;

    private SensitiveDataKind(String label, String pluralLabel, String placeholder) {
        this.label = label;
        this.pluralLabel = pluralLabel;
        this.placeholder = placeholder;
    }
}
