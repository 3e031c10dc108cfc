package app.report;

import app.camera.DeferredAction;
import app.camera.ClipSourceFactory;

import java.util.List;
import java.util.TimeZone;

/**
 * Runs two guarded subsections in order. Only the coverage result is returned, and the result of
 * the count section is discarded.
 */
public final class ParkedCoverageSection implements q0.l_2 {
    public final TimelineIndex timeline;
    public final String label;
    public final String detail;
    public final TimeZone timeZone;
    public final q0.p_2 counter;
    public final long timeout;

    public ParkedCoverageSection(TimelineIndex timelineIndex, String string, String string2, TimeZone timeZone, q0.p_2 counter, long l2) {
        this.timeline = timelineIndex;
        this.label = string;
        this.detail = string2;
        this.timeZone = timeZone;
        this.counter = counter;
        this.timeout = l2;
    }

    @Override
    public final Object d(Object object) {
        ReportSection section = (ReportSection) object;
        r0.h_2.e(section, "$this$section");
        TimeZone timeZone = this.timeZone;
        ClipSourceFactory reportTask = new ClipSourceFactory(this.timeline, this.label, this.detail, timeZone, section);
        List list = (List) section.runGuarded("Parked coverage", e0.v_2.b_3, reportTask);
        // The count runs after the coverage section and uses the same time zone.
        DeferredAction deferredAction = new DeferredAction(section, this.counter, this.timeout, timeZone);
        section.runGuarded("The recorder's own count", d0.g_2.a, deferredAction);
        return list;
    }
}
