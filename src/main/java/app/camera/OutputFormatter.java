/*
 * A Mapper whose kind picks the conversion. Kinds 0 and 1 test whether a CameraStream's name
 * equals target. Kind 2 checks the transport for target through a StrikeServiceClient. Kind 3
 * rewrites one line of command output. Any other kind turns a WifiNetworkInfo into a one-line
 * summary.
 */
package app.camera;

import app.call.Mapper;
import app.call.Supplier;
import app.device2.WifiLogParser;
import app.device2.WifiNetworkInfo;
import app.functions.Intrinsics;
import app.report.DumpParsers;
import app.strike.Groups;
import app.strike2.StrikeConnectionService;
import app.strike2.StrikeServiceClient;
import app.text.Match;
import app.text.Numbers2;
import app.text.Strings;
import app.util.Joiner;

public final class OutputFormatter implements Mapper {
    public final int kind;
    public final String target;

    public OutputFormatter(String str, int i) {
        this.kind = i;
        this.target = str;
    }

    /**
     * The service argument is not stored; only target and the fixed kind 2 are kept.
     */
    public OutputFormatter(StrikeConnectionService service, String target) {
        this.kind = 2;
        this.target = target;
    }

    @Override // app.call.Mapper
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                return Intrinsics.areEqual(((CameraStream) obj).streamName, this.target);
            case 1:
                return Intrinsics.areEqual(((CameraStream) obj).streamName, this.target);
            case 2: {
                // The supplier handed in becomes the client's cancellation source for this one
                // check.
                Supplier cancelled = (Supplier) obj;
                Intrinsics.checkNotNullParameter(cancelled, "cancelled");
                return new StrikeServiceClient(cancelled).checkTransport(target);
            }
            case 3: {
                String text = (String) obj;
                Intrinsics.checkNotNullParameter(text, "line");
                // The two error prefixes are turned into short readable answers before anything
                // else is tried.
                if (Strings.startsWith(text, "Unknown operation string", false)) {
                    text = "not on this firmware";
                } else if (Strings.startsWith(text, "Unable to find package", false)) {
                    text = "not installed";
                } else if (Intrinsics.areEqual(target, "Strike installed per user")) {
                    Match match = DumpParsers.userUsagePattern.matchEntire(Strings.trim(text).toString());
                    if (match != null) {
                        Object name = ((Groups) match.getGroupValues()).get(1);
                        Integer count = Numbers2.toIntOrNull((String) ((Groups) match.getGroupValues()).get(2));
                        String installed = (count != null ? count.intValue() : 0) > 0 ? "yes" : "no";
                        String summary = name + ": " + installed;
                        if (summary != null) {
                            text = summary;
                        }
                    }
                }
                return text;
            }
            default: {
                WifiNetworkInfo wifiNetworkInfo = (WifiNetworkInfo) obj;
                Intrinsics.checkNotNullParameter(wifiNetworkInfo, "it");
                String bssid = wifiNetworkInfo.bssid;
                // The BSSID is shown only in anonymized form, but the raw value is still compared
                // with target below.
                String shown = WifiLogParser.anonymizeBssid(bssid);
                String channel = WifiLogParser.channelLabel(wifiNetworkInfo.frequency);
                int level = wifiNetworkInfo.level;
                // target holds the BSSID of the joined network, which gets a " (joined)" suffix.
                String joined = Intrinsics.areEqual(bssid, target) ? " (joined)" : "";
                // Joiner.build is given the builder holding the shown BSSID, channel label and
                // level, plus " dBm" and the suffix.
                return Joiner.build(new StringBuilder().append(shown).append(" ").append(channel).append(", ").append(level),
                        " dBm", joined);
            }
        }
    }
}
