/*
 * Supplies the bodies of two report sections, both built on one Strike report service and one
 * signal-ID text. Kind 0 runs a guarded history task with null as its fallback and returns the
 * result cast to TimelineIndex. Any other kind first adds a "Turn signal IDs" field, built from
 * the lines of the signal text that a filter keeps, and then runs a guarded "Turn signal"
 * diagnostic.
 */
package app.report;

import app.vehicle.DiagnosticTask;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Report section bodies; kind selects which one runs.
public final class CameraReportSection implements Function1 {
    public final int kind;
    public final String signalId;
    public final StrikeReportService source;

    public CameraReportSection(String str, StrikeReportService strikeReportService, int i) {
        this.kind = i;
        this.signalId = str;
        this.source = strikeReportService;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        Object history;
        int i = this.kind;
        StrikeReportService strikeReportService = this.source;
        String signalId = this.signalId;
        ReportSection section = (ReportSection) obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(section, "$this$section");
                history = (TimelineIndex) section.runGuarded("History from Strike's log", null,
                        new DiagnosticTask(signalId, strikeReportService, section));
                return history;
            default:
                Intrinsics.checkNotNullParameter(section, "$this$section");
                x0.i_2 pattern2 = DisplayPatterns.DISPLAY_INFO_PATTERN;
                // A null signal text means the IDs could not be read, so the field reports that
                // instead of any matches.
                if (signalId == null) {
                    str = "the firmware's signal IDs could not be read";
                } else {
                    w0.v_2 lines = x0.l_2.Q(signalId);
                    ReportMapper helper = new ReportMapper(26);
                    List matches = w0.n_2.q(new w0.h_2(lines, true, helper));
                    if (matches.isEmpty()) {
                        str = "none named for the indicator";
                    } else {
                        // The count printed covers all matches, but the joined lines come from the
                        // list bounded by 10. So, with 14 matches, the text starts "14 named".
                        List limited = e0.m_2.h0(matches, 10);
                        str = matches.size() + " named, all in signals.txt\n" + e0.m_2.T(limited, "\n", null, null, null, 62);
                    }
                }
                section.addField("Turn signal IDs", str);
                // The field is added before the guarded diagnostic runs, so its text does not
                // depend on how that step ends.
                DiagnosticSection diagnostic = new DiagnosticSection(strikeReportService, section, 5);
                Unit unit = Unit.INSTANCE;
                section.runGuarded("Turn signal", unit, diagnostic);
                return unit;
        }
    }
}
