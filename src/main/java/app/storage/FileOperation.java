// The report part that writes the "Camera outages" section (kind 2, the only kind built): the
// outages in Strike's log history, with the parked segments found before it, as OutagesReport
// tells them.
package app.storage;

import app.report.OutagesReport;
import app.report.ReportSection;
import app.report.TimelineIndex;

import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FileOperation implements Function1 {
    public final int kind;
    public final TimelineIndex history;
    public final List segments;
    public final long now;
    public final TimeZone timeZone;

    public FileOperation(TimelineIndex history, List segments, long now, TimeZone timeZone, int kind) {
        this.kind = kind;
        this.history = history;
        this.segments = segments;
        this.now = now;
        this.timeZone = timeZone;
    }

    @Override
    public final Object invoke(Object obj) {
        ReportSection section = (ReportSection) obj;
        new OutagesReport(section, this.history, this.segments, this.now, this.timeZone).invoke();
        return Unit.INSTANCE;
    }
}
