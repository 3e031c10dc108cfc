// No-argument function references bound by name; kind picks the method the reference names: 16 a report step's stop
// reason, 17 and 18 the camera daemon's status and turn.stop replies, 19 and 20 the car's status and 12 V reading,
// 21 the model report's zip and its extras for Relay (null before a report), 22 whether the recorder is switched off.
package app.bridge;

import app.call.Supplier;
import app.device2.DaemonClient;
import app.device2.RecorderController;
import app.device2.RecorderState;
import app.lang.Pair;
import app.report.ReportBuilder;
import app.report.StrikeReportService;
import app.vehicle.VehicleService;

public final class RootTask extends r0.g_2 implements Supplier {
    public final int kind;

    public RootTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags, unused);
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 16:
                return ((ReportBuilder) this.c).stopReason();
            case 17:
                return DaemonClient.sendCommand((DaemonClient) this.c, "status");
            case 18:
                return DaemonClient.sendCommand((DaemonClient) this.c, "turn.stop");
            case 19:
                return ((VehicleService) this.c).vehicleStatus();
            case 20:
                return ((VehicleService) this.c).auxBattery();
            case 21: {
                StrikeReportService report = (StrikeReportService) this.c;
                synchronized (report.lock) {
                    return report.reportBytes == null ? null : new Pair(report.reportBytes, report.extras);
                }
            }
            case 22: {
                // The live view's "recorder-off": the recorder's state, asked again when the last answer is stale.
                RecorderController recorder = (RecorderController) this.c;
                recorder.currentJson();
                synchronized (recorder) {
                    return Boolean.valueOf(recorder.state == RecorderState.OFF);
                }
            }
            default:
                throw new IllegalStateException("RootTask kind " + this.kind);
        }
    }
}
