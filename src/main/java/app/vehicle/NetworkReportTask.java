package app.vehicle;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import app.lang.InvalidStateException;
import app.lang.Pair;
import app.call.Mapper;
import app.camera.MediaRequestHandler;
import app.camera.OutputFormatter;
import app.device2.AppContext;
import app.device2.LogEvent;
import app.device2.WifiLogParser;
import app.device2.WifiNetworkInfo;
import app.diagnostics.SortComparator;
import app.dispatch.LambdaAdapter;
import app.format.Strings;
import app.functions.HeadersBuilder;
import app.functions.Intrinsics;
import app.model.NetworkEntry;
import kotlin.collections.CollectionsKt;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.text.TextMatch;
import net.Lines;
import net.NetworkUtils;

// Kinds 0 and 1 check one permission; any other kind reads Android's Wi-Fi dump through the given
// shell reader and turns it into report rows.
public final class NetworkReportTask implements Mapper {
    public final int kind;
    public final Context context;

    public NetworkReportTask(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object apply2(Object obj) {
        String str = null;
        // Kinds 0 and 1 run the identical permission check. Every other kind, including negative
        // ones, builds the Wi-Fi report.
        switch (this.kind) {
            case 0:
                String permission = (String) obj;
                Intrinsics.checkNotNullParameter(permission, "it");
                return PermissionCheck.INSTANCE.check(this.context, permission);
            case 1:
                String permission2 = (String) obj;
                Intrinsics.checkNotNullParameter(permission2, "it");
                return PermissionCheck.INSTANCE.check(this.context, permission2);
            default:
                // The argument runs a shell command and returns its output as a String, or null
                // when the output could not be read.
                Mapper sh = (Mapper) obj;
                Intrinsics.checkNotNullParameter(sh, "read");
                Object systemService = this.context.getSystemService("wifi");
                WifiManager wifiManager = (WifiManager) (systemService instanceof WifiManager ? (WifiManager) systemService : null);
                Integer wifiState = AppContext.wifiState(wifiManager);
                ArrayList arrayList = new ArrayList();
                String str2 = "unreadable";
                String hotspot;
                // A null state means the state could not be read, whatever the cause.
                if (wifiState == null) {
                    hotspot = "unreadable";
                } else if (wifiState.intValue() != 13 && wifiState.intValue() != 12) {
                    // 13 and 12 are the hotspot's enabled and enabling states.
                    hotspot = "off";
                } else {
                    hotspot = "on, so the car may not join other networks";
                }
                arrayList.add(new Pair("Car's own hotspot", hotspot));
                // Each dumpsys is killed after 8 seconds and stderr is dropped. sed keeps only the
                // sections the parser reads. The trailing true keeps the exit status at zero even
                // after a timeout.
                String str3 = (String) sh.invoke("{ timeout -s KILL 8 dumpsys wifi; timeout -s KILL 8 dumpsys wifiscanner; } 2>/dev/null | sed -n -e '/^Wi-Fi is /p' -e '/mWifiInfo /p' -e '/Configured networks Begin/,/Configured networks End/p' -e '/^StaEventList:/,/^[A-Za-z]/p' -e '/^Latest scan results:/,/^ *$/p'; true");
                if (str3 == null) {
                    // With no dump, the report holds only the hotspot row and this row.
                    return Joiner.plus(arrayList, new Pair("Wi-Fi", "Android's Wi-Fi state could not be read"));
                }
                MediaRequestHandler parseDump = WifiLogParser.parseDump(str3);
                List list = (List) parseDump.settings;
                ArrayList list2 = (ArrayList) parseDump.entries;
                NetworkEntry joinedNetwork = (NetworkEntry) parseDump.cache;
                Boolean bool = (Boolean) parseDump.method;
                // When the parser gives no flag, the row keeps "unreadable".
                if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                    str2 = "switched on";
                } else if (Intrinsics.areEqual(bool, Boolean.FALSE)) {
                    str2 = "switched off";
                } else if (bool != null) {
                    throw new InvalidStateException();
                }
                arrayList.add(new Pair("Wi-Fi", str2));
                String describeNetwork = WifiLogParser.describeNetwork(parseDump);
                if (describeNetwork == null) {
                    describeNetwork = "no network";
                }
                Strings.addRow("Joined", describeNetwork, arrayList);
                String str4 = "no network joined";
                String str5 = str4;
                // Only a network marked joined counts. In every other case the row keeps "no
                // network joined".
                if (joinedNetwork != null) {
                    if (joinedNetwork.enabled != true) {
                        joinedNetwork = null;
                    }
                    // str5 is assigned inside the condition. A joined network with no SSID also
                    // falls back to "no network joined".
                    if (joinedNetwork != null && (str5 = joinedNetwork.ssid) != null) {
                        List list3 = (List) parseDump.lock;
                        ArrayList arrayList2 = new ArrayList();
                        // Keeps the scan results whose SSID equals the joined one exactly.
                        for (Object obj2 : list3) {
                            if (Intrinsics.areEqual(((WifiNetworkInfo) obj2).ssid, str5)) {
                                arrayList2.add(obj2);
                            }
                        }
                        List sortedBy = Joiner.sortedBy(arrayList2, new SortComparator(19));
                        if (sortedBy.isEmpty()) {
                            str4 = "none in the last scan";
                        } else {
                            String str6 = (String) joinedNetwork.bssid;
                            // Example: three matches give "3 in the last scan:", then one line for
                            // each access point.
                            str4 = sortedBy.size() + " in the last scan:\n" + Joiner.join(sortedBy, "\n", null, null, new OutputFormatter(str6, 4), 30);
                        }
                    }
                }
                arrayList.add(new Pair("Access points with the joined name", str4));
                // Receives the joined SSID, or null when no network is joined.
                arrayList.add(new Pair("Saved networks", list.isEmpty() ? "none listed" : list.size() + ":\n" + Joiner.join(list, "\n", null, null, new LambdaAdapter(parseDump, joinedNetwork != null ? joinedNetwork.ssid : null, 20), 30)));
                String summary;
                if (list2.isEmpty()) {
                    summary = "no events kept by Android";
                } else {
                    // Counts events by key. An event name missing from the counts leaves its
                    // phrase out.
                    LinkedHashMap counts = NetworkUtils.groupCounts(new HeadersBuilder(list2, 3));
                    ArrayList disconnections = new ArrayList();
                    for (Object event : list2) {
                        if (Intrinsics.areEqual(((LogEvent) event).type, "NETWORK_DISCONNECTION_EVENT")) {
                            disconnections.add(event);
                        }
                    }
                    // Drops that the access point started rather than the head unit.
                    int byAccessPoint = 0;
                    for (Object event : disconnections) {
                        // The check against zero is true only after the int counter wraps around,
                        // and that throws.
                        if (TextMatch.contains(((LogEvent) event).detail, "local_gen=false", false) && ++byAccessPoint < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                    }
                    Integer joins = (Integer) counts.get("NETWORK_CONNECTION_EVENT");
                    String joined = joins != null ? Strings.surround(joins.intValue(), "joined ", " times") : null;
                    int leaves = disconnections.size();
                    // Example: 4 drops, 1 of them by the access point, read "left 4 times (1 by
                    // the access point)".
                    String left = leaves > 0
                            ? "left " + leaves + " times"
                            + (byAccessPoint > 0 ? Strings.surround(byAccessPoint, " (", " by the access point)") : "") : null;
                    Integer rejections = (Integer) counts.get("ASSOCIATION_REJECTION_EVENT");
                    String refused = rejections != null ? Strings.surround(rejections.intValue(), "refused ", " times") : null;
                    Integer authFailures = (Integer) counts.get("AUTHENTICATION_FAILURE_EVENT");
                    String signInFailed = authFailures != null ? Strings.surround(authFailures.intValue(), "sign-in failed ", " times") : null;
                    Integer roams = (Integer) counts.get("CMD_START_ROAM");
                    String moved = roams != null ? Strings.surround(roams.intValue(), "moved between access points ", " times") : null;
                    Integer reachabilityLost = (Integer) counts.get("CMD_IP_REACHABILITY_LOST");
                    String routerLost = reachabilityLost != null ? Strings.surround(reachabilityLost.intValue(), "router stopped answering ", " times") : null;
                    Integer disabled = (Integer) counts.get("WIFI_DISABLED");
                    // listOfNotNull drops every missing tally. str is null here, so a missing
                    // WIFI_DISABLED count adds nothing.
                    List parts = CollectionsKt.listOfNotNull(new String[]{joined, left, refused, signInFailed, moved, routerLost,
                            disabled != null ? Strings.surround(disabled.intValue(), "switched off ", " times") : str});
                    // With no tally at all, the summary reads "no joins or drops".
                    summary = Joiner.join(parts.isEmpty() ? Lines.of("no joins or drops") : parts, ", ", null, null, null, 62);
                }
                arrayList.add(new Pair("Wi-Fi since the head unit started", summary));
                ArrayList arrayList3 = new ArrayList();
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    // Events that describeEvent returns null for are skipped.
                    String describeEvent = WifiLogParser.describeEvent((LogEvent) it.next());
                    if (describeEvent != null) {
                        arrayList3.add(describeEvent);
                    }
                }
                // Keeps only the last 25 descriptions. Example: 40 events give a heading "the last
                // 25 of 40:" followed by events 16 to 40.
                Strings.addRow("Wi-Fi events", arrayList3.isEmpty() ? "none kept by Android" : Joiner.join(Joiner.concat(arrayList3.size() > 25 ? Lines.of("the last 25 of " + arrayList3.size() + ":") : EmptyLists.empty, Joiner.takeLast(arrayList3, 25)), "\n", null, null, null, 62), arrayList);
                return arrayList;
        }
    }
}
