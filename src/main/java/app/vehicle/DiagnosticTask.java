// Steps that capture three values, the kind choosing the body (a merged lambda class). Kinds of the
// phone link: 5 sends a control frame of a transfer still open, 6 a clip frame on the clips channel, 7 claims
// a reserved live start. Kind 0, built by the (log, service, section) constructor, reads Strike's log into
// the report's history: its lines as LogEntry values and the Fatal signal lines, which it also sums up.
// Kind 15 is the report's Cluster part: a row for each screen of the display dump, then the head unit's
// properties that name a cluster or a second OS. Kind 17 is its Storage part (where clips and events go, and
// through what), kind 18 its Car service part (what the car service's dump holds for each signal the car is read by).
package app.vehicle;

import java.nio.ByteBuffer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.webrtc.DataChannel;

import app.functions.BooleanRef;
import app.strike2.ControlFrame;
import app.strike2.PeerSession;
import app.call.BooleanSetter;
import app.report.CommandOutput;
import app.report.DisplayPatterns;
import app.report.DumpParsers;
import app.report.LogAnalysis;
import app.report.LogEntry;
import app.report.ReportMapper;
import app.report.ReportSection;
import app.report.StrikeReportService;
import app.report.TimelineIndex;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

public final class DiagnosticTask implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DiagnosticTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    public DiagnosticTask(String strikeLog, StrikeReportService service, ReportSection section) {
        this(strikeLog, service, section, 0);
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                String log = (String) this.first;
                ReportSection section = (ReportSection) this.third;
                TimeZone zone = (TimeZone) ((StrikeReportService) this.second).zoneProvider.a();
                // The log's times are the car's wall clock.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                format.setTimeZone(zone);
                ArrayList events = new ArrayList();
                LinkedHashSet crashes = new LinkedHashSet();
                for (String line : log.split("\n")) {
                    x0.f_2 match = LogAnalysis.logLinePattern.matchEntire(line);
                    String message = line;
                    if (match != null) {
                        e0.c0_2<String> groups = match.groupValues();
                        Date at = format.parse(groups.get(1), new ParsePosition(0));
                        message = groups.get(4);
                        // Lines without a readable time are kept out of the timeline.
                        if (at != null) {
                            events.add(new LogEntry(at.getTime(), groups.get(2), groups.get(3), message));
                        }
                    }
                    if (LogAnalysis.fatalSignalPattern.containsMatchIn(message)) {
                        crashes.add(message);
                    }
                }
                section.addRows("Crashes", LogAnalysis.crashSummary(crashes));
                return new TimelineIndex(events, crashes, zone);
            }
            case 5: {
                // Runs only while the frame's transfer is open; found tells the caller it ran.
                BooleanRef found = (BooleanRef) this.first;
                BooleanSetter send = (BooleanSetter) this.second;
                ControlFrame frame = (ControlFrame) this.third;
                found.element = true;
                return send.apply(frame.bytes, Boolean.valueOf(frame.binary));
            }
            case 6: {
                // Under the clip store's lock (runTransfer): a clip frame on the clips channel.
                DataChannel channel = (DataChannel) this.first;
                byte[] bytes = (byte[]) this.second;
                return Boolean.valueOf(channel.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes), true)));
            }
            case 7: {
                // Under the manager's lock: the start is still the session's current reservation,
                // so it now counts as running.
                PeerSession session = (PeerSession) this.first;
                Ref.LongRef generation = (Ref.LongRef) this.second;
                Ref.BooleanRef claimed = (Ref.BooleanRef) this.third;
                synchronized (session.stateLock) {
                    if (!session.closing && session.generation == generation.element && session.ended) {
                        session.state++;
                        claimed.element = true;
                    }
                }
                return Boolean.TRUE;
            }
            case 15: {
                ReportSection section = (ReportSection) this.first;
                String screens = (String) this.second;
                Map props = (Map) this.third;
                // ReportMapper 24 turns a DisplayDeviceInfo line into (name, size and flags).
                ArrayList rows = new ArrayList();
                if (screens != null) {
                    ReportMapper screen = new ReportMapper(24);
                    for (String line : screens.split("\n")) {
                        Object row = screen.d(line);
                        if (row != null) {
                            rows.add(row);
                        }
                    }
                }
                section.addRows("Screens", rows);
                ArrayList tagged = new ArrayList();
                for (Object item : props.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    String key = String.valueOf(entry.getKey());
                    for (Object tag : DisplayPatterns.SINGLE_OS_TAGS) {
                        if (key.contains((String) tag)) {
                            tagged.add(new d0.b_2(key, String.valueOf(entry.getValue())));
                            break;
                        }
                    }
                }
                section.addField("Cluster properties", tagged.isEmpty() ? "\u2014" : e0.m_2.T(tagged, "\n", null, null, new ReportMapper(21), 30));
                return Unit.INSTANCE;
            }
            case 17: {
                ReportSection section = (ReportSection) this.first;
                StrikeReportService service = (StrikeReportService) this.second;
                section.addRows("Storage", (java.util.List) service.partsList.apply2(this.third));
                return Unit.INSTANCE;
            }
            case 18: {
                ReportSection section = (ReportSection) this.first;
                CommandOutput dump = section.execute(DumpParsers.timedCommand(10, "dumpsys car_service", " | grep -F 'lastEvent:Property:0x'"));
                if (dump.label != null) {
                    section.addField("Car service", dump.describe("\u2014"));
                    section.addProblem("Car service", dump.label);
                    return Unit.INSTANCE;
                }
                ArrayList rows = new ArrayList();
                for (Object item : VehicleSignalParser.SIGNAL_DEFINITIONS) {
                    d0.b_2 signal = (d0.b_2) item;
                    String property = "Property:0x" + Integer.toHexString(((Number) signal.c).intValue()) + ",";
                    String value = "not in the dump";
                    for (String line : dump.output.split("\n")) {
                        if (line.contains(property)) {
                            x0.f_2 match = VehicleSignalParser.floatValuesPattern.b(line);
                            if (match == null) {
                                match = VehicleSignalParser.int32ValuesPattern.b(line);
                            }
                            value = match != null ? match.a().get(1) : "no single value";
                        }
                    }
                    rows.add(new d0.b_2(signal.b, value));
                }
                section.addRows("Car service", rows);
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No step for kind " + this.kind);
        }
    }
}
