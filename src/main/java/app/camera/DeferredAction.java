/*
 * Packs a deferred task for one of two jobs, chosen by constructor and run by a(). Mode 0 hands a
 * list of events and a timestamp to a turn window's counter. Mode 1 asks the supplied function for
 * the parks of the last seven days and writes a per-park summary, with times in the given zone,
 * into a report section.
 */
package app.camera;

import android.view.Surface;

import app.device2.ChargeInterval;
import app.report.Durations;
import app.report.ReportSection;
import text.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DeferredAction implements q0.a_2 {
    /**
     * 0 for the turn window job, 1 for the park report; a() treats any value other than 0 as the
     * report.
     */
    public final int mode;

    public final Object first;

    public final Object second;

    public final Object third;

    public final long timestamp;

    public DeferredAction(ReportSection reportSection, q0.p_2 booleanSetter, long now, TimeZone timeZone) {
        this.mode = 1;
        this.first = reportSection;
        this.second = booleanSetter;
        this.timestamp = now;
        this.third = timeZone;
    }

    public DeferredAction(TurnWindow turnWindow, Surface surface, List list, long timestamp) {
        this.mode = 0;
        this.first = turnWindow;
        this.second = surface;
        this.third = list;
        this.timestamp = timestamp;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                TurnWindow turnWindow = (TurnWindow) this.first;
                Surface surface = (Surface) this.second;
                List events = (List) this.third;
                // The window may have been given a new surface since this task was made; events
                // tied to an older surface are dropped by this identity check.
                if (turnWindow.surface == surface) {
                    turnWindow.counter.invoke(events, this.timestamp);
                }
                return d0.g_2.a;
            default:
                ReportSection reportSection = (ReportSection) this.first;
                q0.p_2 booleanSetter = (q0.p_2) this.second;
                TimeZone timeZone = (TimeZone) this.third;
                long now = this.timestamp;
                // seven days back
                long weekAgo = now - 604800000;
                // The function is called with the window start and end in milliseconds, now minus
                // 604800000 and now, and must return ChargeInterval items.
                List<ChargeInterval> parks = (List) booleanSetter.c(Long.valueOf(weekAgo), Long.valueOf(now));
                r0.h_2.e(parks, "parks");
                String text = parks.isEmpty() ? "no park kept yet" : null;
                if (text == null) {
                    // The header counts at most ten parks, e.g. "the last 3:" when only three
                    // exist.
                    int min = Math.min(parks.size(), 10);
                    // Set to the zone given at construction, so the dates in the rows follow that
                    // zone rather than the device default.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    simpleDateFormat.setTimeZone(timeZone);
                    List lines = g1.d_2.k("switch-off to switch-on, the last " + min + ':');
                    Iterable<ChargeInterval> latest = e0.m_2.i0(parks, 10);
                    ArrayList<String> rows = new ArrayList<>(e0.o_2.C(latest));
                    Iterator<ChargeInterval> it = latest.iterator();
                    while (it.hasNext()) {
                        ChargeInterval park = it.next();
                        Long end = park.endMs;
                        Integer endBattery = park.socEnd;
                        long start = park.startMs;
                        // An open park, with endMs null, is measured up to now: started at 10:00
                        // and still parked at 12:30, it lasts 2.5 hours and ends "now, still
                        // parked".
                        long duration = (end != null ? end.longValue() : now) - start;
                        String lastSave = end != null ? "" : " at its last 5 min save";
                        Number watched = park.watchedMs;
                        String surveillance = null;
                        if (watched != null) {
                            surveillance = "watched " + e0.z_2.z(watched.longValue()) + " ("
                                    + Durations.percent(watched.longValue(), duration) + ")" + lastSave;
                        }
                        if (surveillance == null) {
                            surveillance = end != null ? "surveillance was not on" : "surveillance not on" + lastSave;
                        }
                        Object startBattery = park.socStart;
                        String battery = "battery —";
                        // No readings give "battery —"; an open park shows only the start, e.g.
                        // "battery 80 % at switch-off"; a closed one shows both sides with a dash
                        // for a missing one, e.g. "battery 80 to — %".
                        if (startBattery != null || endBattery != null) {
                            if (end == null) {
                                Object from = startBattery;
                                if (from == null) {
                                    from = "—";
                                }
                                battery = "battery " + from + " % at switch-off";
                            } else {
                                Object from = startBattery;
                                if (from == null) {
                                    from = "—";
                                }
                                Object to = endBattery;
                                if (to == null) {
                                    to = "—";
                                }
                                battery = "battery " + from + " to " + to + " %";
                            }
                        }
                        Number lowestVolts = park.lowVolts;
                        String lowest = null;
                        // Locale.US keeps the decimal point fixed, so 11.8 volts prints as ",
                        // lowest 11.80 V" whatever the device locale.
                        if (lowestVolts != null) {
                            Locale locale = Locale.US;
                            lowest = ", lowest " + String.format(locale, "%.2f", new Object[]{Double.valueOf(lowestVolts.doubleValue())}) + " V";
                        }
                        String lowestText = lowest == null ? "" : lowest;
                        String startText = simpleDateFormat.format(new Date(start));
                        String endText = end != null ? simpleDateFormat.format(new Date(end.longValue())) : null;
                        if (endText == null) {
                            endText = "now, still parked";
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(startText);
                        sb.append(" to ");
                        sb.append(endText);
                        sb.append(" (");
                        sb.append(e0.z_2.z(duration));
                        sb.append("): ");
                        sb.append(surveillance);
                        sb.append(", ");
                        sb.append(battery);
                        sb.append(lowestText);
                        rows.add(sb.toString());
                    }
                    text = e0.m_2.T(e0.m_2.a0(lines, rows), "\n", null, null, null, 62);
                }
                // Whether parks exist or not, the section gets the text under the title "The
                // recorder's own count".
                reportSection.addRows("The recorder's own count", Strings.titled("The recorder's own count", text));
                return d0.g_2.a;
        }
    }
}
