/*
 * Parses a plain-text dump of Android Wi-Fi state into one snapshot object, and turns parts of
 * that snapshot into short readable sentences. parseDump reads the dump once, line by line, and
 * tracks which section it is in. It collects the Wi-Fi on/off flag, the first current-connection
 * line, scan rows, saved networks and event log lines into the fields method, cache, lock,
 * settings and entries of a MediaRequestHandler. describeNetwork later reads cache and lock from
 * that snapshot, and describeEvent renders one LogEvent. Both use channelLabel, and both show
 * network names and access point addresses only as short SHA-256 tags.
 */
package app.device2;

import app.camera.MediaRequestHandler;
import app.lang.Pair;
import app.model.NetworkEntry;
import app.sequences.LineSource;
import app.strike.CollectionAppender;
import app.strike.EmptyLists;
import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.text.Match;
import app.text.Numbers2;
import app.text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;
import app.util.Lists;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Every member is static, so the class is used without creating instances.
 */
public abstract class WifiLogParser {
    /**
     * Typed as Object and filled by the static block with a map from reason code to text;
     * describeEvent casts it to Map before lookup.
     */
    public static final Object reasonNames;
    public static final Pattern2 wifiStatePattern = new Pattern2("^Wi-Fi is (\\w+)");
    public static final Pattern2 wifiInfoPattern = new Pattern2("mWifiInfo SSID: (.*?), BSSID: ([0-9A-Fa-f:]{17}|<none>|null)");
    public static final Pattern2 supplicantStatePattern = new Pattern2("Supplicant state: (\\w+)");
    public static final Pattern2 wifiStandardPattern = new Pattern2("Wi-Fi standard: (\\w+)");
    public static final Pattern2 rssiPattern = new Pattern2("RSSI: (-?\\d+)");
    /**
     * The lookbehind skips "Tx Link speed" and "Rx Link speed", so only the plain link speed
     * figure is read.
     */
    public static final Pattern2 linkSpeedPattern = new Pattern2("(?<!Tx |Rx )Link speed: (-?\\d+)Mbps");
    public static final Pattern2 frequencyPattern = new Pattern2("Frequency: (-?\\d+)MHz");
    public static final Pattern2 netIdPattern = new Pattern2("Net ID: (-?\\d+)");
    public static final Pattern2 meteredHintPattern = new Pattern2("Metered hint: (true|false)");
    /**
     * Applied to a trimmed line. It allows an optional * or - marker and a DSBLE tag, then
     * captures the ID (group 1), the SSID up to PROVIDER-NAME (group 2) and the hidden flag (group
     * 3).
     */
    public static final Pattern2 savedNetworkPattern = new Pattern2("^[*\\-]?\\s*(?:DSBLE\\s+)?ID: (\\d+) SSID: (.*?) PROVIDER-NAME: .*?HIDDEN: (true|false)");
    /**
     * Group 1 is the time stamp with milliseconds and group 2 the upper-case event type. An
     * optional numeric column between them is skipped. Group 3 is the rest of the line, leading
     * whitespace included, and is kept as the event detail.
     */
    public static final Pattern2 logLinePattern = new Pattern2("^(\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3})\\s+(?:\\d+\\s+)?([A-Z][A-Z0-9_]+)(.*)$");
    /**
     * Captures BSSID, frequency and signal level, skips one numeric column, then captures the SSID
     * lazily up to an optional trailing bracketed flags list. For example, "aa:bb:cc:dd:ee:ff 2437
     * -55 0.0 HomeNet [WPA2]" gives 2437, -55 and "HomeNet".
     */
    public static final Pattern2 scanResultPattern = new Pattern2("^\\s*([0-9A-Fa-f]{2}(?::[0-9A-Fa-f]{2}){5})\\s+(\\d+)\\s+(-?\\d+)\\s+[\\d.]+\\S*\\s+(.*?)\\s*(\\[.*)?$");
    /**
     * Accepts either a signed number or a word after reason=, so describeEvent must handle text
     * that is not a number.
     */
    public static final Pattern2 disconnectReasonPattern = new Pattern2("reason=(-?\\d+|\\w+)");
    public static final Pattern2 localGenPattern = new Pattern2("local_gen=(true|false)");
    public static final Pattern2 statusPattern = new Pattern2("status=(-?\\d+)");
    public static final Pattern2 lastRssiPattern = new Pattern2("lastRssi=(-?\\d+)");
    public static final Pattern2 lastFreqPattern = new Pattern2("lastFreq=(\\d+)");
    /**
     * Searched anywhere in the raw SSID by describeNetwork to flag names that look like phone
     * hotspots.
     */
    public static final Pattern2 phoneHotspotPattern = new Pattern2("iphone|android|galaxy|pixel|redmi|xiaomi|huawei|honor|oppo|vivo|realme|oneplus|motorola|nokia|hotspot", 0);

    /**
     * Lowercasing with Locale.US first makes upper- and lower-case forms of one address produce
     * the same tag, whatever the device locale.
     */
    public static final String anonymizeBssid(String bssid) {
        Locale locale = Locale.US;
        String bssid2 = bssid.toLowerCase(locale);
        return "ap-".concat(sha256Prefix(bssid2));
    }

    /**
     * The SSID is trimmed and passed through stripQuotes before hashing, the same normalization
     * parseDump applies to SSIDs it reads.
     */
    public static final String anonymizeSsid(String ssid) {
        return "net-".concat(sha256Prefix(Strings.stripQuotes(Strings.trim(ssid).toString())));
    }

    public static final String channelLabel(int frequencyMhz) {
        // Checked before the general 2.4 GHz rule, which would give (2484 - 2407) / 5 = 15 through
        // integer division.
        if (frequencyMhz == 2484) {
            return "2.4 GHz ch 14";
        }
        if (2400 <= frequencyMhz && frequencyMhz < 2501) {
            // Integer division maps centre frequencies to channel numbers, e.g. 2412 gives 1 and
            // 2437 gives 6.
            return "2.4 GHz ch " + (frequencyMhz - 2407) / 5;
        }
        if (4900 <= frequencyMhz && frequencyMhz < 5900) {
            // For example 5180 gives (5180 - 5000) / 5 = 36.
            return "5 GHz ch " + (frequencyMhz - 5000) / 5;
        }
        if (5925 <= frequencyMhz && frequencyMhz < 7126) {
            // For example 5955 gives (5955 - 5950) / 5 = 1.
            return "6 GHz ch " + (frequencyMhz - 5950) / 5;
        }
        // Frequencies outside all three bands are shown as raw MHz, e.g. 60000 gives "60000 MHz".
        return frequencyMhz + " MHz";
    }

    /**
     * Returns null for any type not named in the switch, so only recognised events produce a
     * sentence. A recognised event yields the time, a summary, and then the optional signal and
     * channel extras read from the detail.
     */
    public static final String describeEvent(LogEvent event) {
        String summary;
        String suffix;
        String detail = event.detail;
        String type = event.type;
        // The string switch compares hash codes first and confirms with equals. A type whose hash
        // collides with a case but whose text differs also returns null.
        switch (type.hashCode()) {
            case -1867357795:
                if (type.equals("FRAMEWORK_DISCONNECT")) {
                    suffix = "";
                    // The reason text is appended as captured, so "reason=5" gives "Android
                    // dropped it (5)".
                    Match reasonMatch = disconnectReasonPattern.find(detail);
                    if (reasonMatch != null) {
                        suffix = " (" + ((Groups) reasonMatch.groupValues()).get(1) + ")";
                    }
                    summary = "Android dropped it".concat(suffix);
                    break;
                } else {
                    return null;
                }
            case -1756819168:
                if (type.equals("NETWORK_AGENT_VALID_NETWORK")) {
                    summary = "internet checked by Android";
                    break;
                } else {
                    return null;
                }
            case -1553021974:
                if (type.equals("NETWORK_CONNECTION_EVENT")) {
                    summary = "joined";
                    break;
                } else {
                    return null;
                }
            case -472195994:
                if (type.equals("WIFI_DISABLED")) {
                    summary = "Wi-Fi switched off";
                    break;
                } else {
                    return null;
                }
            case -412436149:
                if (type.equals("CMD_START_ROAM")) {
                    summary = "moving to another access point";
                    break;
                } else {
                    return null;
                }
            case -318382688:
                if (type.equals("CMD_IP_CONFIGURATION_LOST")) {
                    summary = "lost its address";
                    break;
                } else {
                    return null;
                }
            case -286438946:
                if (type.equals("AUTHENTICATION_FAILURE_EVENT")) {
                    suffix = "";
                    Match reasonMatch = disconnectReasonPattern.find(detail);
                    if (reasonMatch != null) {
                        suffix = " (" + ((Groups) reasonMatch.groupValues()).get(1) + ")";
                    }
                    summary = "sign-in failed".concat(suffix);
                    break;
                } else {
                    return null;
                }
            case 17266326:
                if (type.equals("NETWORK_DISCONNECTION_EVENT")) {
                    Match reasonMatch = disconnectReasonPattern.find(detail);
                    String reasonText;
                    Integer reason;
                    // Only a reason that converts to an integer produces reason details. A word
                    // reason that does not convert leaves reasonDetail null, and it is omitted.
                    if (reasonMatch != null && (reasonText = (String) ((Groups) reasonMatch.groupValues()).get(1)) != null) {
                        reason = Numbers2.toIntOrNull(reasonText);
                    } else {
                        reason = null;
                    }
                    Match localGenMatch = localGenPattern.find(detail);
                    String who = localGenMatch != null ? (String) ((Groups) localGenMatch.groupValues()).get(1) : null;
                    // local_gen=true is attributed to the car and local_gen=false to the access
                    // point. Without the flag, side stays null and is dropped from the list.
                    String side = Objects.equals(who, "true") ? "by the car" : Objects.equals(who, "false") ? "by the access point" : null;
                    String reasonDetail;
                    if (reason != null) {
                        int intValue = reason.intValue();
                        // The lookup uses the absolute value, so reason=-3 finds entry 3 while the
                        // text still says "reason -3". Codes missing from the table read "not a
                        // common one".
                        String reasonName = (String) ((Map) reasonNames).get(Integer.valueOf(Math.abs(intValue)));
                        reasonDetail = "reason " + intValue + ", " + (reasonName == null ? "not a common one" : reasonName);
                    } else {
                        reasonDetail = null;
                    }
                    ArrayList parts = ListBuilder.listOfNotNull(new String[]{side, reasonDetail});
                    // For example "reason=3 local_gen=true" gives "left (by the car, reason 3,
                    // deauthenticated, leaving)". With neither value present the summary is just
                    // "left".
                    summary = "left" + (parts.isEmpty() ? "" : " (" + Joiner.joinToString(parts, ", ", null, null, null, 62) + ")");
                    break;
                } else {
                    return null;
                }
            case 868977401:
                if (type.equals("CMD_IP_REACHABILITY_LOST")) {
                    summary = "the router stopped answering";
                    break;
                } else {
                    return null;
                }
            case 1102514886:
                if (type.equals("ASSOCIATION_REJECTION_EVENT")) {
                    suffix = "";
                    // Association rejections carry status= rather than reason=, so they use their
                    // own pattern.
                    Match statusMatch = statusPattern.find(detail);
                    if (statusMatch != null) {
                        suffix = " (status " + ((Groups) statusMatch.groupValues()).get(1) + ")";
                    }
                    summary = "refused by the access point".concat(suffix);
                    break;
                } else {
                    return null;
                }
            case 1717433819:
                if (type.equals("WIFI_USABILITY_SCORE_BREACH")) {
                    summary = "Android rated the link poor";
                    break;
                } else {
                    return null;
                }
            case 1835904190:
                // Shares its wording with WIFI_USABILITY_SCORE_BREACH, so both types read the
                // same.
                if (type.equals("SCORE_BREACH")) {
                    summary = "Android rated the link poor";
                    break;
                } else {
                    return null;
                }
            case 2107211767:
                if (type.equals("WIFI_ENABLED")) {
                    summary = "Wi-Fi switched on";
                    break;
                } else {
                    return null;
                }
            default:
                return null;
        }
        // Runs for every recognised type after the switch: lastRssi and lastFreq are optional
        // extras on any event.
        Match rssiMatch = lastRssiPattern.find(detail);
        String rssiValue = null;
        String lastRssi = rssiMatch != null ? (String) ((Groups) rssiMatch.groupValues()).get(1) : null;
        // -127 dBm means no reading
        if (!"-127".equals(lastRssi)) {
            rssiValue = lastRssi;
        }
        String rssiText = rssiValue != null ? rssiValue.concat(" dBm") : null;
        Match freqMatch = lastFreqPattern.find(detail);
        String lastFreq = freqMatch != null ? (String) ((Groups) freqMatch.groupValues()).get(1) : null;
        String channel = null;
        if (lastFreq != null) {
            Number frequency = Numbers2.toIntOrNull(lastFreq);
            if (frequency != null) {
                // A zero or negative lastFreq, or one that does not convert, yields no channel
                // label.
                Integer positiveFrequency = frequency.intValue() > 0 ? Integer.valueOf(frequency.intValue()) : null;
                if (positiveFrequency != null) {
                    channel = channelLabel(positiveFrequency.intValue());
                }
            }
        }
        ArrayList extras = ListBuilder.listOfNotNull(new String[]{rssiText, channel});
        String at = event.at;
        // Keeps the time stamp up to its first dot, which drops the milliseconds, with at itself
        // passed as the fallback. The extras follow after a comma, e.g. "... left (by the access
        // point), -70 dBm, 5 GHz ch 36".
        return Strings.substringBefore(at, '.', at) + " " + summary
                + (!extras.isEmpty() ? ", ".concat(Joiner.joinToString(extras, ", ", null, null, null, 62)) : "");
    }

    /**
     * Returns null when the snapshot has no connection entry or that entry's enabled flag is
     * false. Otherwise it returns a comma-separated sentence: the network tag with its saved ID,
     * hotspot and metered hints, the access point tag, signal, channel, link speed, and a count of
     * same-named scan results.
     */
    public static final String describeNetwork(MediaRequestHandler snapshot) {
        NetworkEntry entry = (NetworkEntry) snapshot.cache;
        if (entry != null) {
            if (!entry.enabled) {
                entry = null;
            }
            if (entry != null) {
                String ssid = entry.ssid;
                ArrayList arrayList = new ArrayList();
                // A null SSID, which parseDump sets for empty or "<unknown ssid>" names, gets a
                // fixed phrase instead of a tag.
                String name = ssid != null ? anonymizeSsid(ssid) : "a network Android did not name";
                Number netId = (Integer) entry.netId;
                String savedSuffix = netId != null ? " (saved network " + netId.intValue() + ")" : "";
                arrayList.add(name.concat(savedSuffix));
                // The hotspot test runs on the raw SSID, not on its hashed tag, so the name's
                // words can still match.
                if (ssid != null && phoneHotspotPattern.containsMatchIn(ssid)) {
                    arrayList.add("named like a phone hotspot");
                }
                if (Objects.equals((Boolean) entry.metered, Boolean.TRUE)) {
                    arrayList.add("Android marks it metered, as phone hotspots usually are");
                }
                String bssid = (String) entry.bssid;
                if (bssid != null) {
                    arrayList.add("access point " + anonymizeBssid(bssid));
                }
                Number rssi = (Integer) entry.rssi;
                String rssiText = rssi != null ? rssi.intValue() + " dBm" : null;
                Number frequency = (Integer) entry.frequency;
                String channel = frequency != null ? channelLabel(frequency.intValue()) : null;
                Number linkSpeed = (Integer) entry.linkSpeed;
                // Null values are dropped, keeping the order signal, channel, link speed; e.g.
                // -60, 2437 and 72 give "-60 dBm, 2.4 GHz ch 6, 72 Mbps".
                CollectionAppender.addAll(arrayList, ListBuilder.listOfNotNull(new String[]{rssiText, channel, linkSpeed != null ? linkSpeed.intValue() + " Mbps" : null}));
                int sameNameCount = 0;
                if (ssid != null) {
                    // lock holds the scan result list that parseDump stores. Each entry's SSID is
                    // compared to the connection's SSID with exact equality.
                    ArrayList scanResults = (ArrayList) snapshot.lock;
                    if (!scanResults.isEmpty()) {
                        int size = scanResults.size();
                        int index = 0;
                        while (index < size) {
                            Object scanResult = scanResults.get(index);
                            index++;
                            // The negative check guards against the counter wrapping past the int
                            // range before the next row is counted.
                            if (Objects.equals(((WifiNetworkInfo) scanResult).ssid, ssid) && ++sameNameCount < 0) {
                                ListBuilder.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                // A single match is not reported. Three matching scan rows give "3 access points
                // with this name in range".
                if (sameNameCount > 1) {
                    arrayList.add(sameNameCount + " access points with this name in range");
                }
                return Joiner.joinToString(arrayList, ", ", null, null, null, 62);
            }
        }
        return null;
    }

    /**
     * Returns group 1 of the first match as an Integer. It yields null when the pattern does not
     * match, when the group is absent, or when the text does not convert.
     */
    public static final Integer parseIntGroup(String line, Pattern2 pattern) {
        Match match = pattern.find(line);
        if (match == null) {
            return null;
        }
        String value = (String) ((Groups) match.groupValues()).get(1);
        if (value != null) {
            return Numbers2.toIntOrNull(value);
        }
        return null;
    }

    // Walks the dump line by line, switching between the event, scan and saved-network sections.
    public static final MediaRequestHandler parseDump(String dump) {
        // Scan rows, saved settings keyed by ID, and events are gathered here. The section string
        // decides which collector a line feeds, and an empty section means no section is active.
        ArrayList networks = new ArrayList();
        LinkedHashMap savedSettings = new LinkedHashMap();
        ArrayList events = new ArrayList();
        LineSource lines = Strings.lineSequence(dump);
        Iterator iterator = lines.source.iterator();
        String section = "";
        // Becomes 1 once the scan block ends. After that, a repeated "Latest scan results:" header
        // resets the section instead of reopening the scan.
        int scanDone = 0;
        // Taken from the first "Wi-Fi is ..." line only; it stays null if no such line appears.
        Boolean wifiEnabled = null;
        // Built from the first line that contains "mWifiInfo " only; later such lines are ignored.
        NetworkEntry connection = null;
        while (iterator.hasNext()) {
            // Each raw element is passed through the sequence's transformer to get the text line.
            String line = (String) lines.transformer.invoke(iterator.next());
            if (StringUtils.startsWith(line, "StaEventList:", false)) {
                section = "events";
                continue;
            }
            if (StringUtils.startsWith(line, "Latest scan results:", false)) {
                // When the scan block was already read, control skips the continue and reaches the
                // reset at the end of the loop.
                if (scanDone == 0) {
                    section = "scan";
                    continue;
                }
            } else {
                if (Strings.contains(line, "Configured networks Begin", false)) {
                    section = "saved";
                    continue;
                }
                if (!Strings.contains(line, "Configured networks End", false)) {
                    // The Wi-Fi state and connection checks run on every line, whatever the
                    // current section.
                    if (wifiEnabled == null) {
                        Match stateMatch = wifiStatePattern.find(line);
                        if (stateMatch != null) {
                            wifiEnabled = Objects.equals(((Groups) stateMatch.groupValues()).get(1), "enabled");
                        }
                    }
                    if (connection == null && Strings.contains(line, "mWifiInfo ", false)) {
                        Match infoMatch = wifiInfoPattern.find(line);
                        String rawSsid;
                        String ssid;
                        // The SSID becomes null when the pattern fails, when nothing is left after
                        // trimming and quote stripping, or when it is "<unknown ssid>".
                        if (infoMatch == null || (rawSsid = (String) ((Groups) infoMatch.groupValues()).get(1)) == null
                                || (ssid = Strings.stripQuotes(Strings.trim(rawSsid).toString())).length() <= 0
                                || ssid.equals("<unknown ssid>")) {
                            ssid = null;
                        }
                        String bssid;
                        if (infoMatch != null) {
                            String rawBssid = (String) ((Groups) infoMatch.groupValues()).get(2);
                            if (rawBssid != null) {
                                Locale locale = Locale.US;
                                bssid = rawBssid.toLowerCase(locale);
                                // 02:00:00:00:00:00 is the placeholder Android shows when the address is hidden
                                if (bssid.length() != 17 || bssid.equals("02:00:00:00:00:00")) {
                                    bssid = null;
                                }
                            } else {
                                bssid = null;
                            }
                        } else {
                            bssid = null;
                        }
                        Match supplicantMatch = supplicantStatePattern.find(line);
                        // True only for the exact state "COMPLETED"; a missing state counts as
                        // false.
                        boolean completed = Objects.equals(supplicantMatch != null ? (String) ((Groups) supplicantMatch.groupValues()).get(1) : null, "COMPLETED");
                        Integer rssi = parseIntGroup(line, rssiPattern);
                        if (rssi != null) {
                            int intValue = rssi.intValue();
                            // Only -126 to -1 is kept as a reading; 0, positive values and -127
                            // become null.
                            if (-126 > intValue || intValue >= 0) {
                                rssi = null;
                            }
                        } else {
                            rssi = null;
                        }
                        Integer rawFrequency = parseIntGroup(line, frequencyPattern);
                        // Frequency and link speed must be positive to be kept. The net ID below
                        // only needs to be zero or more, so ID 0 is valid.
                        Integer frequency = rawFrequency != null && rawFrequency.intValue() > 0 ? rawFrequency : null;
                        Integer rawLinkSpeed = parseIntGroup(line, linkSpeedPattern);
                        Integer linkSpeed = rawLinkSpeed != null && rawLinkSpeed.intValue() > 0 ? rawLinkSpeed : null;
                        Integer rawNetId = parseIntGroup(line, netIdPattern);
                        Integer netId = rawNetId != null && rawNetId.intValue() >= 0 ? rawNetId : null;
                        Match meteredMatch = meteredHintPattern.find(line);
                        String meteredText;
                        Boolean metered;
                        if (meteredMatch != null && (meteredText = (String) ((Groups) meteredMatch.groupValues()).get(1)) != null) {
                            metered = Boolean.parseBoolean(meteredText);
                        } else {
                            metered = null;
                        }
                        // The Wi-Fi standard is read but not kept.
                        Match standardMatch = wifiStandardPattern.find(line);
                        if (standardMatch != null) {
                            String standard = (String) ((Groups) standardMatch.groupValues()).get(1);
                        }
                        // Every field comes from the same mWifiInfo line; a field that line lacks
                        // stays null.
                        connection = new NetworkEntry(ssid, bssid, completed, rssi, frequency, linkSpeed, netId, metered);
                    }
                    // Section names are compared by hash code and confirmed with equals. Saved and
                    // scan lines are handled inside this branch, and the events section is handled
                    // after it.
                    int hashCode = section.hashCode();
                    if (hashCode != -1291329255) {
                        if (hashCode != 3524221) {
                            if (hashCode == 109211271 && section.equals("saved")) {
                                String trimmed = Strings.trim(line).toString();
                                Match savedMatch = savedNetworkPattern.find(trimmed);
                                if (savedMatch != null) {
                                    Object id = ((Groups) savedMatch.groupValues()).get(1);
                                    String savedSsid = Strings.stripQuotes(Strings.trim((String) ((Groups) savedMatch.groupValues()).get(2)).toString());
                                    boolean hidden = Objects.equals(((Groups) savedMatch.groupValues()).get(3), "true");
                                    // The map is keyed by the ID text. A repeated ID replaces the
                                    // earlier setting but keeps its first position in the order.
                                    savedSettings.put(id, new Setting(savedSsid, hidden));
                                }
                            }
                        } else if (section.equals("scan")
                                && (!Strings.contains(line, "BSSID", false) || !Strings.contains(line, "Frequency", false))) {
                            // The column header line, which contains both BSSID and Frequency, is
                            // skipped. Any other line that does not match ends the scan block for
                            // good.
                            Match scanMatch = scanResultPattern.find(line);
                            if (scanMatch == null) {
                                section = "";
                                scanDone = 1;
                                continue;
                            }
                            String rawBssid = (String) ((Groups) scanMatch.groupValues()).get(1);
                            Locale locale = Locale.US;
                            String scanBssid = rawBssid.toLowerCase(locale);
                            // These groups hold only digits, with a leading minus allowed for the
                            // level, as the pattern requires.
                            int scanFrequency = Integer.parseInt((String) ((Groups) scanMatch.groupValues()).get(2));
                            int level = Integer.parseInt((String) ((Groups) scanMatch.groupValues()).get(3));
                            String scanSsid = (String) ((Groups) scanMatch.groupValues()).get(4);
                            networks.add(new WifiNetworkInfo(scanBssid, scanFrequency, level, scanSsid));
                        }
                        // Lines in the saved and scan sections, and lines outside any section,
                        // continue here without resetting the section.
                        continue;
                    }
                    if (!section.equals("events")) {
                        continue;
                    }
                    // A matching line becomes an event. The first line that does not match falls
                    // through to the reset below, which ends the event section.
                    Match eventMatch = logLinePattern.find(line);
                    if (eventMatch != null) {
                        String at = (String) ((Groups) eventMatch.groupValues()).get(1);
                        String type = (String) ((Groups) eventMatch.groupValues()).get(2);
                        String detail = (String) ((Groups) eventMatch.groupValues()).get(3);
                        events.add(new LogEvent(at, type, detail));
                        continue;
                    }
                }
            }
            // Reached for a repeated scan header, the "Configured networks End" marker, and an
            // event-section line that does not match.
            section = "";
        }
        Collection savedValues = savedSettings.values();
        // Saved networks come out in the order their IDs were first seen.
        List savedNetworks = Joiner.toList(savedValues);
        // The snapshot carries the Wi-Fi flag in method, the connection in cache, the scan rows in
        // lock, the saved list in settings and the events in entries. describeNetwork depends on
        // cache and lock holding these types.
        MediaRequestHandler snapshot = new MediaRequestHandler(0);
        snapshot.method = wifiEnabled;
        snapshot.cache = connection;
        snapshot.lock = networks;
        snapshot.settings = savedNetworks;
        snapshot.entries = events;
        return snapshot;
    }

    // Short tag built from the first two bytes of the SHA-256 digest.
    public static final String sha256Prefix(String value) {
        // The same input always gives the same tag. Because only two bytes are kept, 65,536 tags
        // exist, so distinct names can share one.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            byte[] digest = messageDigest.digest(bytes);
            int length = digest.length;
            int index = 0;
            List prefix;
            ArrayList taken;
            // A SHA-256 digest is 32 bytes, so only this first branch runs here; the other
            // branches cover digests of two bytes or fewer.
            if (2 < length) {
                taken = new ArrayList<>(2);
                prefix = taken;
                int digestLength = digest.length;
                int count = 0;
                for (; index < digestLength; index++) {
                    taken.add(Byte.valueOf(digest[index]));
                    if (++count == 2) {
                        break;
                    }
                }
            } else {
                int digestLength = digest.length;
                if (digestLength != 0) {
                    if (digestLength != 1) {
                        taken = new ArrayList<>(digest.length);
                        prefix = taken;
                        int allLength = digest.length;
                        for (; index < allLength; index++) {
                            taken.add(Byte.valueOf(digest[index]));
                        }
                    } else {
                        prefix = Lists.singletonList(digest[0]);
                    }
                } else {
                    prefix = EmptyLists.EMPTY;
                }
            }
            // Each kept byte is formatted by ByteFormatter, and the pieces are joined with no
            // separator.
            return Joiner.joinToString(prefix, "", null, null, new ByteFormatter(6), 30);
        } catch (Throwable thrown) {
            // getInstance declares a checked exception, so any failure is rethrown unchanged
            // through sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at run time, so a checked throwable leaves without being declared.
     * The method never returns, and its RuntimeException return type lets callers write throw in
     * front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Fourteen code-to-text pairs for disconnect reasons. The keys are positive, which is why
        // describeEvent looks them up by absolute value. Codes 6 and 7 share the same text.
        Pair[] pairs = new Pair[14];
        Integer reason1 = 1;
        pairs[0] = new Pair(reason1, "unspecified");
        Integer reason2 = 2;
        pairs[1] = new Pair(reason2, "its sign-in expired");
        Integer reason3 = 3;
        pairs[2] = new Pair(reason3, "deauthenticated, leaving");
        Integer reason4 = 4;
        pairs[3] = new Pair(reason4, "inactive too long");
        Integer reason5 = 5;
        pairs[4] = new Pair(reason5, "access point full");
        Integer reason6 = 6;
        pairs[5] = new Pair(reason6, "frame from an unjoined device");
        Integer reason7 = 7;
        pairs[6] = new Pair(reason7, "frame from an unjoined device");
        Integer reason8 = 8;
        pairs[7] = new Pair(reason8, "disassociated, leaving");
        Integer reason9 = 9;
        pairs[8] = new Pair(reason9, "not signed in");
        Integer reason14 = 14;
        pairs[9] = new Pair(reason14, "message check failed");
        Integer reason15 = 15;
        pairs[10] = new Pair(reason15, "password handshake timed out");
        Integer reason16 = 16;
        pairs[11] = new Pair(reason16, "group key handshake timed out");
        Integer reason23 = 23;
        pairs[12] = new Pair(reason23, "802.1X sign-in failed");
        Integer reason34 = 34;
        pairs[13] = new Pair(reason34, "too many lost frames");
        // The map is keyed by Integer, so the boxed Integer.valueOf lookup in describeEvent finds
        // these entries.
        reasonNames = MapUtils.mapOf(pairs);
    }
}
