// One access point of the last Wi-Fi scan in a "dumpsys wifi" dump: its BSSID, frequency in MHz, level in dBm
// and SSID.
package app.device2;

public final class WifiNetworkInfo {
    public final String bssid;
    public final int frequency;
    public final int level;
    public final String ssid;

    public WifiNetworkInfo(String bssid, int frequency, int level, String ssid) {
        this.bssid = bssid;
        this.frequency = frequency;
        this.level = level;
        this.ssid = ssid;
    }
}
