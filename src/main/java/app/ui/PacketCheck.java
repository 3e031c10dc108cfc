// A language the dashboard is translated into: its code, the locale tag for number formats, and whether it is
// written right to left.
package app.ui;

public final class PacketCheck {
    public final String code;
    public final String tag;
    public final boolean rtl;

    public PacketCheck(String code, String tag, boolean rtl) {
        this.code = code;
        this.tag = tag;
        this.rtl = rtl;
    }
}
