// The words of the Wi-Fi trace: the car's state, the joined network (anonymized access point, channel, signal) and
// the events between two readings (switched on/off, joined, left, moved, a signal change of 10 dB or more).
package app.device2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class WifiTraceText {
    // A signal change of this many dB or more against the last reported level is an event.
    private static final int SIGNAL_STEP_DB = 10;

    private WifiTraceText() {
    }

    public static final String car(Boolean carOn) {
        return carOn == null ? "unknown" : carOn ? "on" : "off";
    }

    public static final String network(WifiNow now) {
        StringBuilder text = new StringBuilder(now.bssid != null ? WifiLogParser.anonymizeBssid(now.bssid) : "unknown access point");
        if (now.frequencyMhz != null) text.append(", ").append(WifiLogParser.channelLabel(now.frequencyMhz));
        if (now.rssiDbm != null) text.append(", ").append(now.rssiDbm).append(" dBm");
        return text.toString();
    }

    public static final List<String> wifiEvents(WifiNow before, WifiNow now, Integer lastLive) {
        ArrayList<String> events = new ArrayList<>();
        if (now.switchedOn != null && !Objects.equals(now.switchedOn, before.switchedOn)) {
            events.add(now.switchedOn ? "Wi-Fi switched on" : "Wi-Fi switched off");
        }
        if (now.joined && !before.joined) {
            events.add("joined " + network(now));
        } else if (!now.joined && before.joined) {
            events.add("left " + network(before));
        } else if (now.joined && (!Objects.equals(now.networkId, before.networkId) || !Objects.equals(now.bssid, before.bssid))) {
            events.add("moved to " + network(now));
        } else if (now.joined && now.rssiDbm != null && lastLive != null && Math.abs(now.rssiDbm - lastLive) >= SIGNAL_STEP_DB) {
            events.add("signal " + lastLive + " to " + now.rssiDbm + " dBm");
        }
        return events;
    }
}
