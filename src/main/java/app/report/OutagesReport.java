/*
 * Builds the camera-outages section of a report from the TimeSpan list obtained from
 * log.sortedKeys. invoke counts the spans, finds the longest, reads a middle value of their active
 * times, gathers what started them and describes a selection of them. It then hands the rows to
 * output under "Camera outages". The event list and time zone given at construction are used to
 * describe spans both in the rows and in camera-outages.txt, and that file is written only when
 * the list is non-empty.
 */
package app.report;

import app.diagnostics.SortComparator;
import app.dispatch.LambdaAdapter;
import app.storage.StorageCallbacks;
import app.text.Strings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import app.lang.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * The camera outages in the log: how many there are, how many in the last
 * week, how many never came back, the longest and the median, what started
 * them and the last ten one by one; all of them also go to camera-outages.txt.
 */
public final class OutagesReport implements Function0 {
    public final ReportSection output;
    public final TimelineIndex log;
    public final List events;
    /**
     * In milliseconds, the same unit as span starts, for the 7-day count.
     */
    public final long now;
    public final TimeZone timeZone;

    public OutagesReport(ReportSection reportSection, TimelineIndex timelineIndex, List list, long now, TimeZone timeZone) {
        this.output = reportSection;
        this.log = timelineIndex;
        this.events = list;
        this.now = now;
        this.timeZone = timeZone;
    }

    @Override
    public final Object invoke() {
        List sessions = (List) this.log.sortedKeys.a();
        x0.i_2 sleepingCarPattern = ReopenLogs.sleepingCarPattern;
        Intrinsics.checkNotNullParameter(sessions, "outages");
        List events = this.events;
        Intrinsics.checkNotNullParameter(events, "events");
        List rows;
        if (sessions.isEmpty()) {
            rows = Strings.pairAsList("Camera outages", "none in the log");
        } else {
            boolean z = sessions.isEmpty();
            int lastWeek = 0;
            if (!z) {
                for (Object outage : sessions) {
                    // 604800000 ms is 7 × 24 × 3600 × 1000, seven days; a span starting exactly at
                    // the cutoff still counts.
                    if (((TimeSpan) outage).start >= this.now - 604800000L && (lastWeek = lastWeek + 1) < 0) {
                        e0.n_2.A();
                        throw null;
                    }
                }
            }
            int neverBack = 0;
            if (!sessions.isEmpty()) {
                for (Object outage : sessions) {
                    // A span whose closed flag is false counts as never came back.
                    if (!((TimeSpan) outage).closed && (neverBack = neverBack + 1) < 0) {
                        e0.n_2.A();
                        throw null;
                    }
                }
            }
            ArrayList sorted = new ArrayList(e0.o_2.C(sessions));
            Iterator iterator = sessions.iterator();
            while (iterator.hasNext()) {
                sorted.add(Long.valueOf(((TimeSpan) iterator.next()).activeTime()));
            }
            List sortedDescending = e0.m_2.e0(sorted);
            Iterator iterator2 = sessions.iterator();

            Object last;
            if (!iterator2.hasNext()) {
                last = null;
            } else {
                // Linear scan for the largest activeTime. The comparison is strict, so on a tie
                // the earlier span in the list wins. The list is non-empty in this branch, so the
                // checkNotNull below passes.
                last = iterator2.next();
                if (iterator2.hasNext()) {
                    long activeTime = ((TimeSpan) last).activeTime();
                    do {
                        Object next = iterator2.next();
                        long activeTime2 = ((TimeSpan) next).activeTime();
                        if (activeTime < activeTime2) {
                            last = next;
                            activeTime = activeTime2;
                        }
                    } while (iterator2.hasNext());
                }
            }
            Intrinsics.checkNotNull(last);

            final TimeSpan third = (TimeSpan) last;
            // Fixed pattern and locale, so the start of the longest span prints the same whatever
            // the default locale, shown in the report's time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format.setTimeZone(this.timeZone);
            // The causes come from the map built out of ReasonSource over the spans. Its entries
            // go through e0.m_2.f0 with SortComparator(8) and are then rendered by
            // StorageCallbacks(13) with a newline separator.
            final Map map = g1.m_2.i(new ReasonSource(sessions, 0));
            final List sortedWith = e0.m_2.f0(map.entrySet(), new SortComparator(8));
            String modeString = e0.m_2.T(sortedWith, "\n", null, null, new StorageCallbacks(13), 30);
            int size = sessions.size();
            String str = e0.z_2.z(third.activeTime());
            String secondPart = format.format(new Date(third.start));
            // The "median" is the element at index size / 2 of the list from e0.m_2.e0: with 5
            // spans that is index 2, and with 4 spans also index 2.
            String medianBuilder = e0.z_2.z(((Number) sortedDescending.get(sortedDescending.size() / 2)).longValue());
            String workaround = ReopenLogs.withSleepNote(", ", sessions);
            String join = "Camera outages";
            StringBuilder sb = new StringBuilder();
            // The summary reads "<n> in the log, <w> in the last 7 days; <c> never came back;
            // longest <d> (<start>), median <m>", followed by whatever withSleepNote returned.
            sb.append(size);
            sb.append(" in the log, ");
            sb.append(lastWeek);
            sb.append(" in the last 7 days; ");
            sb.append(neverBack);
            sb.append(" never came back; longest ");
            sb.append(str);
            sb.append(" (");
            sb.append(secondPart);
            sb.append("), median ");
            sb.append(medianBuilder);
            sb.append(workaround);

            Pair outages = new Pair(join, sb.toString());
            Pair causes = new Pair("Outages by what started them", modeString);
            StringBuilder header = new StringBuilder();
            // With 11 or more spans the header points to the file for the full list; with 10 or
            // fewer it says each one also appears there.
            if (sessions.size() > 10) {
                header.append(Strings.countPhrase(sessions.size(), "the last 10 of ", ", all in camera-outages.txt"));
            } else {
                header.append("also in camera-outages.txt");
            }

            header.append("; sleeps the car puts its cameras into are under Parked coverage:");
            Iterable lastTen = e0.m_2.i0(sessions, 10);
            ArrayList described = new ArrayList(e0.o_2.C(lastTen));
            for (TimeSpan lastOutage : (Iterable<TimeSpan>) lastTen) {
                // Each selected span is described against the same events and time zone that the
                // file uses.
                described.add(ReopenLogs.describeSession(lastOutage, events, this.timeZone, 6, 8));
            }
            // The header string goes first, then one described span per entry.
            Pair eachOutage = new Pair("Each outage", e0.m_2.T(e0.m_2.a0(g1.d_2.k(header.toString()), described), "\n", null, null, null, 62));
            rows = e0.n_2.w(new Pair[]{outages, causes, eachOutage});
        }
        ReportSection reportSection = this.output;
        reportSection.addRows("Camera outages", rows);
        // The list is fetched again from log.sortedKeys instead of reusing the one above. An empty
        // log adds the "none" row but writes no camera-outages.txt.
        if (!((List) this.log.sortedKeys.a()).isEmpty()) {
            List outages = (List) this.log.sortedKeys.a();
            Intrinsics.checkNotNullParameter(outages, "outages");
            // The file text is built with LambdaAdapter(events, timeZone, 16) and an empty
            // separator.
            reportSection.appendOutput("camera-outages.txt", e0.m_2.T(e0.m_2.I(outages), "", null, null, new LambdaAdapter(events, this.timeZone, 16), 30));
        }
        return Unit.INSTANCE;
    }
}
