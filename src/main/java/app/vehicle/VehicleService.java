package app.vehicle;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import app.call.Mapper;
import app.device.DeviceProfiles;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the car. On DiLink 5 without BYD's native transport it parses the car_service dump (with
 * the gear from the autoservice binder, and charge and range from BYD's car adapter when the dump
 * lacks them); elsewhere it asks BYD's vehicle devices.
 */
public final class VehicleService {
    public final Context context;
    public final q0.a_2 dumpSupplier;
    public final Mapper driveLog;
    public final Mapper logger;
    public final boolean fileCacheEnabled;
    public final d0.d_2 gearSource;
    public final d0.d_2 batteryReporterSupplier;
    public final d0.d_2 statusCache;
    public final d0.d_2 voltageFilter;
    public final ConcurrentHashMap<String, Object> devices = new ConcurrentHashMap<>();
    public VehicleStatus lastStatus;
    public long lastStatusAt;

    public VehicleService(Context context, q0.a_2 dumpSupplier, Mapper driveLog, Mapper logger) {
        this.context = context;
        this.dumpSupplier = dumpSupplier;
        this.driveLog = driveLog;
        this.logger = logger;
        // The daemon dumps car_service itself and keeps the snapshot file; a service given another
        // dump source reads that file first.
        this.fileCacheEnabled = dumpSupplier == null;
        this.gearSource = new d0.d_2(GearQuery::new);
        this.batteryReporterSupplier = new d0.d_2(new ProbeSupplier(10));
        this.statusCache = new d0.d_2(new CarReadingSource(this, 2));
        this.voltageFilter = new d0.d_2(new CarReadingSource(this, 3));
    }

    // Bit 2 of mask leaves the dump source out.
    public VehicleService(Context context, q0.a_2 dumpSupplier, Mapper driveLog, Mapper logger, int mask) {
        this(context, (mask & 2) != 0 ? null : dumpSupplier, driveLog, logger);
    }

    /** True when the car is read through car_service: DiLink 5 without BYD's native transport. */
    public static final boolean isByd() {
        return DeviceProbe.isLegacyDilink5(DeviceProfiles.currentProfile(), PermissionCheck.hasNativeTransport());
    }

    /** True when there is a way to read the car: car_service, or BYD's device classes. */
    public static final boolean isAvailable() {
        return isByd() || PermissionCheck.primaryClass.get() != null;
    }

    /** Calls a no-argument getter; anything but a Number, or any failure, gives null. */
    public static final Number invokeNumber(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            Object value = target.getClass().getMethod(name).invoke(target);
            return value instanceof Number ? (Number) value : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** The BYD device of that class, built once, or null when it cannot be had. */
    public final Object findDeviceClass(String name) {
        Object device = this.devices.get(name);
        if (device != null) {
            return device;
        }
        Class cls = PermissionCheck.INSTANCE.loadClass(this.context, name);
        if (cls == null) {
            return null;
        }
        // BYD's devices post to the calling thread's looper.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        device = PermissionCheck.grant(cls, new PermissiveContext(this.context), false);
        if (device != null) {
            Object earlier = this.devices.putIfAbsent(name, device);
            if (earlier != null) {
                device = earlier;
            }
        }
        return device;
    }

    public final DiLinkObservation readObservation() {
        return ((VehicleStatusCache) this.statusCache.a()).getReading(new CarReadingSource(this, 0));
    }

    /** The 12 V battery in volts with the elapsedRealtime it was measured at, as read now. */
    public final d0.b_2 readBatteryVoltage() {
        if (isByd()) {
            DiLinkObservation observation = readObservation();
            if (observation == null || observation.voltage == null || observation.voltageSampledAtMs == null) {
                return null;
            }
            return new d0.b_2(observation.voltage, observation.voltageSampledAtMs);
        }
        Object ota = findDeviceClass("android.hardware.bydauto.ota.BYDAutoOtaDevice");
        Number volts = invokeNumber(ota, "getBatteryPowerVoltage");
        if (volts == null) {
            volts = invokeNumber(ota, "getBatteryVoltage");
        }
        return volts != null ? new d0.b_2(Double.valueOf(volts.doubleValue()), Long.valueOf(SystemClock.elapsedRealtime())) : null;
    }

    /**
     * A valid 12 V reading at most 30 s old. Reads run one at a time on their own thread, the
     * caller waits the filter's period for one, and a read started under 2 s ago is reused.
     */
    public final d0.b_2 auxBattery() {
        SampleFilter filter = (SampleFilter) this.voltageFilter.a();
        FutureTask task;
        synchronized (filter.lock) {
            long now = ((Number) filter.clock.a()).longValue();
            Long stamp = filter.lastStamp;
            if (stamp != null) {
                long age = now - stamp.longValue();
                if (0 <= age && age < 2000) {
                    return (d0.b_2) filter.validSample(filter.lastSample);
                }
            }
            task = filter.task;
            if (task == null) {
                FutureTask read = new FutureTask(new LoadTask(filter, now, 2));
                filter.task = read;
                task = read;
                Thread worker = new Thread(() -> {
                    read.run();
                    synchronized (filter.lock) {
                        if (filter.task == read) {
                            filter.task = null;
                        }
                    }
                }, "vehicle-voltage-read");
                worker.setDaemon(true);
                worker.start();
            }
        }
        try {
            return (d0.b_2) task.get(filter.period, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Reads the car now. Null when nothing answered. */
    public final VehicleStatus readStatus() {
        VehicleStatus status = isByd() ? carServiceStatus() : deviceStatus();
        synchronized (this) {
            this.lastStatus = status;
            this.lastStatusAt = SystemClock.elapsedRealtime();
        }
        return status;
    }

    /** The status read in the last second, or a new read. */
    public final VehicleStatus vehicleStatus() {
        synchronized (this) {
            long age = SystemClock.elapsedRealtime() - this.lastStatusAt;
            if (this.lastStatus != null && 0 <= age && age < 1000) {
                return this.lastStatus;
            }
        }
        return readStatus();
    }

    /** The last status read, if it is under 20 s old; it never reads the car. */
    public final synchronized VehicleStatus readCached() {
        long age = SystemClock.elapsedRealtime() - this.lastStatusAt;
        return 0 <= age && age < 20000 ? this.lastStatus : null;
    }

    /** True while the last status, under 20 s old, says the car is on. */
    public final boolean isActive() {
        VehicleStatus status = readCached();
        return status != null && r0.h_2.a(status.ignitionOn, Boolean.TRUE);
    }

    public final Integer batteryPercent() {
        VehicleStatus status = vehicleStatus();
        return status != null ? status.soc : null;
    }

    /**
     * True when both fuel getters answer, false when the battery answers and they do not, null
     * while the battery has not answered.
     */
    public final Boolean isHybrid() {
        VehicleStatus status = vehicleStatus();
        if (status == null || status.soc == null) {
            return null;
        }
        return Boolean.valueOf(status.fuelPercent != null && status.fuelRangeKm != null);
    }

    public final VehicleStatus carServiceStatus() {
        DiLinkObservation observation = readObservation();
        Integer soc = observation != null ? observation.soc : null;
        Integer rangeKm = observation != null ? observation.rangeKm : null;
        // Only a shell or system process may ask the car adapter, through Strike's app.
        if ((soc == null || rangeKm == null) && android.os.Process.myUid() < 10000) {
            ReadResult reading = adapterReading();
            if (reading != null) {
                if (soc == null) {
                    soc = VehicleValueChecks.toPercentRounded(reading.battery);
                }
                if (rangeKm == null) {
                    rangeKm = reading.range;
                }
            }
        }
        if (observation == null) {
            return soc == null && rangeKm == null ? null : new VehicleStatus(soc, rangeKm, null, null, null, null, null, null);
        }
        String gear = observation.gear;
        if (gear == null) {
            gear = (String) new CarReadingSource(this, 1).get();
        }
        return new VehicleStatus(soc, rangeKm, null, null, null, gear, observation.accOn, observation.locked);
    }

    public final VehicleStatus deviceStatus() {
        Object statistic = findDeviceClass("android.hardware.bydauto.statistic.BYDAutoStatisticDevice");
        Number socValue = invokeNumber(statistic, "getElecPercentageValue");
        if (socValue == null) {
            socValue = invokeNumber(findDeviceClass("android.hardware.bydauto.energy.BYDAutoEnergyDevice"), "getElecPercentageValue");
        }
        Integer soc = socValue != null ? VehicleValueChecks.toPercentRounded(Double.valueOf(socValue.doubleValue())) : null;
        Number rangeValue = invokeNumber(statistic, "getElecDrivingRangeValue");
        Integer rangeKm = rangeValue != null ? VehicleValueChecks.validRangeKm(Integer.valueOf(rangeValue.intValue())) : null;
        Number fuelValue = invokeNumber(statistic, "getFuelPercentageValue");
        Integer fuelPercent = fuelValue != null ? VehicleValueChecks.validPercent(Integer.valueOf(fuelValue.intValue())) : null;
        Number fuelRangeValue = invokeNumber(statistic, "getFuelDrivingRangeValue");
        Integer fuelRangeKm = fuelRangeValue != null ? VehicleValueChecks.validDuration(Integer.valueOf(fuelRangeValue.intValue())) : null;
        // The statistic device counts in tenths of a kWh, the power device in whole ones.
        Double batteryKwh = null;
        Number tenths = invokeNumber(statistic, "getRemainingBatteryPower");
        if (tenths != null && VehicleValueChecks.isVoltageSane(Double.valueOf(tenths.doubleValue() / 10.0d), null)) {
            batteryKwh = Double.valueOf(tenths.doubleValue() / 10.0d);
        } else {
            Number kwh = invokeNumber(findDeviceClass("android.hardware.bydauto.power.BYDAutoPowerDevice"), "getBatteryRemainPowerEV");
            if (kwh != null && VehicleValueChecks.isVoltageSane(Double.valueOf(kwh.doubleValue()), null)) {
                batteryKwh = Double.valueOf(kwh.doubleValue());
            }
        }
        Number gearValue = invokeNumber(findDeviceClass("android.hardware.bydauto.gearbox.BYDAutoGearboxDevice"), "getGearboxAutoModeType");
        String gear = gearValue != null ? VehicleValueChecks.toGearLetter(Integer.valueOf(gearValue.intValue())) : null;
        Number powerLevel = invokeNumber(findDeviceClass("android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice"), "getPowerLevel");
        Boolean ignitionOn = powerLevel != null ? VehicleValueChecks.toDriveFlag(Integer.valueOf(powerLevel.intValue())) : null;
        Number lockState = invokeNumber(findDeviceClass("android.hardware.bydauto.ota.BYDAutoOtaDevice"), "getLFDoorLockState");
        Boolean doorsLocked = lockState != null ? VehicleValueChecks.toBooleanFlag(Integer.valueOf(lockState.intValue())) : null;
        if (soc == null && rangeKm == null && fuelPercent == null && fuelRangeKm == null && batteryKwh == null && gear == null && ignitionOn == null && doorsLocked == null) {
            return null;
        }
        return new VehicleStatus(soc, rangeKm, fuelPercent, fuelRangeKm, batteryKwh, gear, ignitionOn, doorsLocked);
    }

    /**
     * Charge and range from BYD's car adapter, asked at most once a minute; a read takes a
     * broadcast to Strike's app and may last seconds.
     */
    public final ReadResult adapterReading() {
        BatteryReporter reporter = (BatteryReporter) this.batteryReporterSupplier.a();
        CarAdapterCodes codes;
        long startedAt;
        synchronized (reporter) {
            codes = reporter.findAdapter();
            if (codes == null) {
                return null;
            }
            startedAt = ((Number) reporter.clock.a()).longValue();
            long sinceLast = startedAt - reporter.lastUpdate;
            if (reporter.lastUpdate != 0 && 0 <= sinceLast && sinceLast < 60000) {
                return reporter.reading;
            }
            reporter.lastUpdate = startedAt;
        }
        ReadResult result = (ReadResult) reporter.converter.d(codes);
        synchronized (reporter) {
            reporter.applyReading(result, startedAt);
            return reporter.reading;
        }
    }
}
