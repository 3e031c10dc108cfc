// No-argument function references bound by name; kind picks the method the reference names: 16 a report step's stop
// reason, 17 and 18 the camera daemon's status and turn.stop replies, 19 and 20 the car's status and 12 V reading,
// 21 the model report's zip and its extras for Relay (null before a report), 22 whether the recorder is switched off,
// 23 the camera daemon's report snapshot, 24 the report's BYD devices (each device class, found and started or not),
// 25 its direct reads (what each BYD device getter the car's status uses answers now).
package app.bridge;

import app.device2.SystemInfoProvider;
import app.device2.DaemonClient;
import app.device2.RecorderController;
import app.device2.RecorderState;
import app.lang.Pair;
import app.report.ReportBuilder;
import app.report.StrikeReportService;
import app.vehicle.PermissionCheck;
import app.vehicle.VehicleService;

import java.util.ArrayList;

public final class RootTask extends r0.g_2 implements SystemInfoProvider {
    // The BYD device classes the code reaches the car through.
    public static final String[] BYD_DEVICES = {"android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice",
            "android.hardware.bydauto.energy.BYDAutoEnergyDevice", "android.hardware.bydauto.gearbox.BYDAutoGearboxDevice",
            "android.hardware.bydauto.light.BYDAutoLightDevice", "android.hardware.bydauto.ota.BYDAutoOtaDevice",
            "android.hardware.bydauto.power.BYDAutoPowerDevice", "android.hardware.bydauto.special.BYDAutoSpecialDevice",
            "android.hardware.bydauto.statistic.BYDAutoStatisticDevice"};
    // The device getters the car's status is read from, each as device class and getter.
    public static final String[][] DIRECT_READS = {{"statistic.BYDAutoStatisticDevice", "getElecPercentageValue"},
            {"statistic.BYDAutoStatisticDevice", "getElecDrivingRangeValue"}, {"statistic.BYDAutoStatisticDevice", "getFuelPercentageValue"},
            {"statistic.BYDAutoStatisticDevice", "getFuelDrivingRangeValue"}, {"statistic.BYDAutoStatisticDevice", "getRemainingBatteryPower"},
            {"energy.BYDAutoEnergyDevice", "getElecPercentageValue"}, {"power.BYDAutoPowerDevice", "getBatteryRemainPowerEV"},
            {"gearbox.BYDAutoGearboxDevice", "getGearboxAutoModeType"}, {"bodywork.BYDAutoBodyworkDevice", "getPowerLevel"},
            {"ota.BYDAutoOtaDevice", "getLFDoorLockState"}};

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
            case 23:
                return DaemonClient.sendCommand((DaemonClient) this.c, "report");
            case 24: {
                VehicleService vehicle = (VehicleService) this.c;
                ArrayList<Pair> rows = new ArrayList<>();
                for (String name : BYD_DEVICES) {
                    String label = name.substring(name.lastIndexOf('.') + 1);
                    if (PermissionCheck.INSTANCE.loadClass(vehicle.context, name) == null) {
                        rows.add(new Pair(label, "not found"));
                    } else {
                        String where = PermissionCheck.INSTANCE.locationOf(name);
                        rows.add(new Pair(label, "found" + (where != null ? " " + where : "")
                                + (vehicle.findDeviceClass(name) != null ? ", started" : ", but it did not start")));
                    }
                }
                return rows;
            }
            case 25: {
                VehicleService vehicle = (VehicleService) this.c;
                ArrayList<Pair> rows = new ArrayList<>();
                for (String[] read : DIRECT_READS) {
                    Object device = vehicle.findDeviceClass("android.hardware.bydauto." + read[0]);
                    Number value = VehicleService.invokeNumber(device, read[1]);
                    rows.add(new Pair(read[0].substring(read[0].indexOf('.') + 1) + "." + read[1],
                            device == null ? "no device" : value != null ? String.valueOf(value) : "no answer"));
                }
                return rows;
            }
            default:
                throw new IllegalStateException("RootTask kind " + this.kind);
        }
    }
}
