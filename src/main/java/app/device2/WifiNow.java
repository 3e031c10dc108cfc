// The phone's Wi-Fi as the daemon last read it: switched on (null while switching), joined, and the joined network's
// id, BSSID, frequency and signal, each null when Android withholds it.
package app.device2;

import java.util.Objects;

public final class WifiNow {
    public final Boolean switchedOn;
    public final boolean joined;
    public final Integer networkId;
    public final String bssid;
    public final Integer frequencyMhz;
    public final Integer rssiDbm;

    public WifiNow(Boolean switchedOn, boolean joined, Integer networkId, String bssid, Integer frequencyMhz, Integer rssiDbm) {
        this.switchedOn = switchedOn;
        this.joined = joined;
        this.networkId = networkId;
        this.bssid = bssid;
        this.frequencyMhz = frequencyMhz;
        this.rssiDbm = rssiDbm;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WifiNow)) return false;
        WifiNow o = (WifiNow) other;
        return Objects.equals(switchedOn, o.switchedOn) && joined == o.joined && Objects.equals(networkId, o.networkId)
                && Objects.equals(bssid, o.bssid) && Objects.equals(frequencyMhz, o.frequencyMhz) && Objects.equals(rssiDbm, o.rssiDbm);
    }

    @Override
    public int hashCode() {
        return Objects.hash(switchedOn, joined, networkId, bssid, frequencyMhz, rssiDbm);
    }

    @Override
    public String toString() {
        return "WifiNow(switchedOn=" + switchedOn + ", joined=" + joined + ", networkId=" + networkId + ", bssid=" + bssid
                + ", frequencyMhz=" + frequencyMhz + ", rssiDbm=" + rssiDbm + ")";
    }
}
