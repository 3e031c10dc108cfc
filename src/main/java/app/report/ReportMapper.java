package app.report;

import app.device2.WifiLogParser;
import app.events.EventPatterns;
import app.events.EventStore;
import app.storage.CameraEntry;
import app.strike2.NetUtils;
import app.vehicle.AccessHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One function object whose behaviour is picked by variant. Each case casts its argument to a
 * fixed type, so the wrong argument type for a variant throws ClassCastException.
 */
public final class ReportMapper implements q0.l_2 {
    public final int variant;

    public ReportMapper(int n) {
        this.variant = n;
    }

    @Override
    public final Object d(Object object) {
        // Variants 0 to 28 have their own cases. Any other value reaches the default, which treats
        // the argument as a clip id.
        int variant = this.variant;
        kotlin.Unit unit = d0.g_2.a;
        switch (variant) {
            case 0: {
                File file = (File) object;
                r0.h_2.e(file, "root");
                ProbeResult result;
                // An IOException while collecting statuses becomes a fallback result built with
                // false. It does not propagate, so the events handler that uses variant 0 never
                // sees it.
                try {
                    // lets the checked IOException be caught below
                    if (false) {
                        throw (IOException) null;
                    }
                    result = NetUtils.collectPeerStatuses(new EventStore(file), new AccessHolder(file));
                } catch (IOException iOException) {
                    result = new ProbeResult(e0.v_2.b_3, false, e0.x_2.b);
                }
                return result;
            }
            case 1: {
                Map.Entry entry = (Map.Entry) object;
                r0.h_2.e(entry, "<destruct>");
                Object key = entry.getKey();
                r0.h_2.d(key, "component1(...)");
                String string = (String) key;
                Object value = entry.getValue();
                r0.h_2.d(value, "component2(...)");
                List list = (List) value;
                // Empty strings are dropped before the thread list is built. A key whose entries
                // are all empty prints only its count.
                ArrayList collection = new ArrayList<>();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (((String) item).length() > 0) {
                        collection.add(item);
                    }
                }
                List threads = e0.m_2.h0(e0.m_2.L(collection), 3);
                // The count uses the unfiltered list. For ["a", "", "b"] the number shown is 3,
                // while the thread text is built from the two non-empty items.
                return string + ": " + list.size() + (threads.isEmpty() ? ""
                        : " (threads " + e0.m_2.T(threads, ", ", null, null, null, 62) + ")");
            }
            case 2: {
                Map.Entry entry = (Map.Entry) object;
                r0.h_2.e(entry, "it");
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + " " + value;
            }
            case 3: {
                ReportSection section = (ReportSection) object;
                r0.h_2.e(section, "$this$section");
                // Unlike cases 5 to 7, this case returns what runGuarded returns instead of unit.
                return section.runGuarded("Phone link", unit, new ReportSectionTask(section, 1));
            }
            case 4: {
                app.lang.Pair pair = (app.lang.Pair) object;
                r0.h_2.e(pair, "it");
                Object first = pair.first;
                Object second = pair.second;
                return first + ": " + second;
            }
            case 5: {
                ReportSection section = (ReportSection) object;
                r0.h_2.e(section, "$this$section");
                section.runGuarded("BYD apps", unit, new ReportSectionTask(section, 5));
                return unit;
            }
            case 6: {
                ReportSection section = (ReportSection) object;
                r0.h_2.e(section, "$this$section");
                section.runGuarded("Other apps", unit, new ReportSectionTask(section, 4));
                return unit;
            }
            case 7: {
                ReportSection section = (ReportSection) object;
                r0.h_2.e(section, "$this$section");
                section.runGuarded("Hardware", unit, new ReportSectionTask(section, 6));
                return unit;
            }
            case 8: {
                Map.Entry entry = (Map.Entry) object;
                r0.h_2.e(entry, "it");
                Object key = entry.getKey();
                Object value = entry.getValue();
                return key + " " + value;
            }
            case 9: {
                d0.e_2 triple = (d0.e_2) object;
                r0.h_2.e(triple, "<destruct>");
                String string = (String) triple.b;
                long l2 = ((Number) triple.c).longValue();
                int n = ((Number) triple.d).intValue();
                // Case 10 builds the same text but uses a space instead of ": " after the name.
                return string + ": " + e0.z_2.z(l2) + " in " + n;
            }
            case 10: {
                d0.e_2 triple = (d0.e_2) object;
                r0.h_2.e(triple, "<destruct>");
                String string = (String) triple.b;
                long l3 = ((Number) triple.c).longValue();
                int n = ((Number) triple.d).intValue();
                return string + " " + e0.z_2.z(l3) + " in " + n;
            }
            case 11: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return "-e ".concat(string);
            }
            case 12: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                String value = match.c();
                x0.i_2 pattern = WifiLogParser.wifiStatePattern;
                Locale locale = Locale.US;
                r0.h_2.d(locale, "US");
                // Lowercasing with Locale.US keeps the hash input the same whatever the device
                // locale is. The same address in upper or lower case gives the same dev- id.
                String lower = value.toLowerCase(locale);
                r0.h_2.d(lower, "toLowerCase(...)");
                return "dev-".concat(WifiLogParser.sha256Prefix(lower));
            }
            case 13: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                Object prefix = ((e0.c0_2) match.a()).get(1);
                // Group 1 is kept as it is and only group 2 is anonymized.
                String anonymized = WifiLogParser.anonymizeSsid((String) ((e0.c0_2) match.a()).get(2));
                return prefix + anonymized;
            }
            case 14: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                return ((e0.c0_2) match.a()).get(1) + "-";
            }
            case 15: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                return ((e0.c0_2) match.a()).get(1) + "-";
            }
            case 16: {
                Object[] objectArray = new Object[1];
                d0.b_2 pair = (d0.b_2) object;
                r0.h_2.e(pair, "<destruct>");
                String string = (String) pair.b;
                long l4 = ((Number) pair.c).longValue();
                Locale locale = Locale.US;
                // The value is divided by 1000 and shown with one decimal and " s". For example,
                // 1234 becomes "name 1.2 s". Locale.US keeps the decimal point as a dot.
                objectArray[0] = l4 / 1000.0;
                return string + " " + String.format(locale, "%.1f", Arrays.copyOf(objectArray, 1)) + " s";
            }
            case 17: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return TimelineFormatter.logLinePattern.d(string);
            }
            case 18: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                return x0.t_2.B((String) ((e0.c0_2) match.a()).get(2), "Android's view after", false);
            }
            case 19: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return PropertySanitizer.keyValuePattern.d(x0.l_2.n0(string).toString());
            }
            case 20: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return string;
            }
            case 21: {
                d0.b_2 pair = (d0.b_2) object;
                r0.h_2.e(pair, "it");
                Object first = pair.b;
                Object second = pair.c;
                return first + "=" + second;
            }
            case 22: {
                CameraEntry entry = (CameraEntry) object;
                r0.h_2.e(entry, "it");
                return entry.label + ": " + n0.c_2.r(entry.root) + ", " + entry.freeMb + " of " + entry.totalMb + " MB free";
            }
            case 23: {
                // Masking with 0xff turns a negative byte into 0..255, so -1 prints "ff" and not
                // "ffffffff". The output is always two lowercase hex digits.
                return String.format("%02x",
                        Arrays.copyOf(new Object[]{Integer.valueOf(((Byte) object).byteValue() & 0xff)}, 1));
            }
            case 24: {
                String line = (String) object;
                r0.h_2.e(line, "line");
                x0.f_2 displayMatch = DisplayPatterns.DISPLAY_INFO_PATTERN.b(line);
                String flags = null;
                Object result = null;
                // A line without display info returns null. Each optional part (density, type,
                // owner, state) stays null when its pattern does not match.
                if (displayMatch != null) {
                    String name = (String) ((e0.c0_2) displayMatch.a()).get(1);
                    String size = (String) ((e0.c0_2) displayMatch.a()).get(2) + " x "
                            + (String) ((e0.c0_2) displayMatch.a()).get(3);
                    x0.f_2 densityMatch = DisplayPatterns.DENSITY_PATTERN.b(line);
                    String density = densityMatch != null ? "density " + ((e0.c0_2) densityMatch.a()).get(1) : null;
                    x0.f_2 typeMatch = DisplayPatterns.TYPE_PATTERN.b(line);
                    String type = typeMatch != null ? "type " + ((e0.c0_2) typeMatch.a()).get(1) : null;
                    x0.f_2 ownerMatch = DisplayPatterns.OWNER_PATTERN.b(line);
                    String owner;
                    if (ownerMatch != null) {
                        Object ownerName = ((e0.c0_2) ownerMatch.a()).get(1);
                        Object uid = ((e0.c0_2) ownerMatch.a()).get(2);
                        owner = "owner " + ownerName + " (uid " + uid + ")";
                    } else {
                        owner = null;
                    }
                    x0.f_2 stateMatch = DisplayPatterns.STATE_PATTERN.b(line);
                    String state = stateMatch != null ? "state " + ((e0.c0_2) stateMatch.a()).get(1) : null;
                    w0.k_2 flagMatches = x0.i_2.c(line, DisplayPatterns.FLAG_PATTERN);
                    // Variant 25 maps each flag match to a lowercase string using Locale.US.
                    ReportMapper flagMapper = new ReportMapper(25);
                    List flagList = w0.n_2.q(new w0.v_2(flagMatches, flagMapper));
                    // An empty flag list leaves flags null, so no "flags " text is built.
                    if (flagList.isEmpty()) {
                        flagList = null;
                    }
                    if (flagList != null) {
                        flags = e0.m_2.T(flagList, " ", "flags ", null, null, 60);
                    }
                    ArrayList parts = e0.n_2.x(new String[]{size, density, type, owner, state, flags});
                    String label = x0.l_2.N(name) ? "unnamed" : name;
                    String joined = e0.m_2.T(parts, ", ", null, null, null, 62);
                    result = new d0.b_2(label, joined);
                }
                return result;
            }
            case 25: {
                x0.f_2 match = (x0.f_2) object;
                r0.h_2.e(match, "it");
                String string = x0.l_2.W(match.c(), "FLAG_");
                Locale locale = Locale.US;
                r0.h_2.d(locale, "US");
                String lower = string.toLowerCase(locale);
                r0.h_2.d(lower, "toLowerCase(...)");
                return lower;
            }
            case 26: {
                String string = (String) object;
                r0.h_2.e(string, "line");
                String name = x0.l_2.i0(x0.l_2.j0(string, '=', string), '.');
                // This case and case 28 return a Boolean, while most other cases return text.
                return DisplayPatterns.TURN_SIGNAL_PATTERN.a(name) && !x0.l_2.D(name, "_INDICATOR", true);
            }
            case 27: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return (String) e0.m_2.Q(x0.l_2.b0(string, new char[]{' '}, 0, 6), 1);
            }
            case 28: {
                String string = (String) object;
                r0.h_2.e(string, "it");
                return x0.t_2.B(string, "/storage/", false) || x0.t_2.B(string, "/mnt/media_rw/", false);
            }
            default: {
                String[] names = new String[2];
                String string = (String) object;
                r0.h_2.e(string, "id");
                List files = EventPatterns.METADATA_SUFFIXES;
                // Both names are derived from the same id: the .json name and the .jpg name.
                names[0] = x0.l_2.X(string, ".mp4").concat(".json");
                names[1] = x0.l_2.X(string, ".mp4").concat(".jpg");
                return e0.n_2.w(names);
            }
        }
    }
}
