// The Wi-Fi connection read from a `dumpsys wifi` dump by WifiLogParser: enabled is true when the
// supplicant state is COMPLETED.
package app.model;

public final class NetworkEntry {
    public final String ssid;
    public final String bssid;
    public final boolean enabled;
    public final Integer rssi;
    public final Integer frequency;
    public final Integer linkSpeed;
    public final Integer netId;
    public final Boolean metered;

    public NetworkEntry(String ssid, String bssid, boolean enabled, Integer rssi, Integer frequency, Integer linkSpeed, Integer netId, Boolean metered) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.enabled = enabled;
        this.rssi = rssi;
        this.frequency = frequency;
        this.linkSpeed = linkSpeed;
        this.netId = netId;
        this.metered = metered;
    }
}
