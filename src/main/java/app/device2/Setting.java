// One saved Wi-Fi network of a "dumpsys wifi" dump: its SSID and whether the network hides its name.
package app.device2;

public final class Setting {
    public final String ssid;
    public final boolean hiddenSsid;

    public Setting(String ssid, boolean hiddenSsid) {
        this.ssid = ssid;
        this.hiddenSsid = hiddenSsid;
    }
}
