/*
 * Holds a fixed table of devices, each a display name, a fully qualified class name and a list of
 * getter checks, and turns one entry into report rows. probeDevice finds the class through the
 * given JoinHelper, gets an instance through JoinHelper kind 2, then calls each getter by
 * reflection, and every one of these steps runs through TimedRunner.runWithin with a 2000 ms
 * limit. Each getter result is formatted by its check's mapper, mostly a ValueMapper kind, and a
 * final row tallies how many getters answered. The other static helpers format failure text and
 * voltages and test a platform flag.
 */
package app.vehicle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.device.CameraVersion;
import app.update.ValueFormatter;
import net.Lines;
import util.Strings;

/**
 * Probes the BYD vehicle device classes by reflection and reports, row by row, which of their read methods answer.
 */
public abstract class DeviceProbe {
    /**
     * A 17-symbol run that is not itself part of a longer word or number.
     */
    public static final x0.i_2 vinPattern;
    public static final List devices;

    static {
        // The character class leaves out I, O and Q in both cases, so a 17-character run that
        // contains any of them never matches; ValueMapper kind 23 uses this pattern to blank model
        // names.
        vinPattern = new x0.i_2("(?<![A-Za-z0-9])[A-HJ-NPR-Za-hj-npr-z0-9]{17}(?![A-Za-z0-9])");
        // Checks made with newCheck get no label and wrap their mapper in RecorderAction kind 0;
        // checks built directly keep the mapper as given, and getAutoModelName sets its own row
        // label and requires a String return.
        devices = e0.n_2.w(new DeviceSpec[]{
                new DeviceSpec("Statistic", "android.hardware.bydauto.statistic.BYDAutoStatisticDevice", e0.n_2.w(new CheckSpec[]{
                    newCheck("getElecPercentageValue", new ValueMapper(20)),
                    newCheck("getElecDrivingRangeValue", new ValueFormatter(1)),
                    newCheck("getFuelPercentageValue", new StrikeMapper(0)),
                    newCheck("getFuelDrivingRangeValue", new StrikeMapper(1)),
                    newCheck("getRemainingBatteryPower", new StrikeMapper(2)),
                })),
                new DeviceSpec("Power", "android.hardware.bydauto.power.BYDAutoPowerDevice", e0.n_2.w(new CheckSpec[]{newCheck("getBatteryRemainPowerEV", new StrikeMapper(3)), new CheckSpec("getMcuStatus", null, false, new ValueMapper(21))})),
                new DeviceSpec("Energy", "android.hardware.bydauto.energy.BYDAutoEnergyDevice", Lines.listOf(newCheck("getElecPercentageValue", new ValueMapper(22)))),
                new DeviceSpec("Bodywork", "android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice", e0.n_2.w(new CheckSpec[]{
                    new CheckSpec("getPowerLevel", null, false, PowerLevelFormatter.INSTANCE),
                    new CheckSpec("getAutoModelName", "BYD model name", true, new ValueMapper(23)),
                })),
                new DeviceSpec("Gearbox", "android.hardware.bydauto.gearbox.BYDAutoGearboxDevice", Lines.listOf(newCheck("getGearboxAutoModeType", new ValueMapper(24)))),
                new DeviceSpec("OTA", "android.hardware.bydauto.ota.BYDAutoOtaDevice", e0.n_2.w(new CheckSpec[]{newCheck("getLFDoorLockState", new ValueMapper(25)), newCheck("getBatteryPowerVoltage", new ValueMapper(26)), newCheck("getBatteryVoltage", new ValueMapper(27))})),
                new DeviceSpec("Light", "android.hardware.bydauto.light.BYDAutoLightDevice", e0.v_2.b_3),
                new DeviceSpec("CarAdapterManager", "com.ts.lib.caradapter.CarAdapterManager", Lines.listOf(new CheckSpec("isCarServiceBound", null, false, new ValueMapper(28)))),
            });
    }

    /**
     * Returns a single row when the class lookup fails. Otherwise it returns a status row, then,
     * when there are checks, either one summary row (no instance) or one row per check plus an
     * answered tally. For example, five checks where one getter is absent and one returns an array
     * give 3 of 5.
     */
    public static final List probeDevice(DeviceSpec device, TimedRunner timedRunner, boolean nativeTransport, JoinHelper joinHelper, q0.l_2 options) {
        List checks = device.checks;
        String name = device.name;
        String label = name.concat(" device");
        LayerController found = timedRunner.runWithin(2000L, joinHelper);
        d0.b_2 pair = (d0.b_2) found.first;
        // A null first element means the lookup failed; its second element, when present, is shown
        // as the reason.
        if (pair == null) {
            String error = (String) found.second;
            return Strings.singleRow(label, error == null ? "not found" : error);
        }
        Class cls = (Class) pair.b;
        String suffix = (String) pair.c;
        LayerController instanceResult = timedRunner.runWithin(2000L, new JoinHelper(options, cls, 2));
        Object obj = instanceResult.first;
        String suffixText = suffix == null ? "" : " ".concat(suffix);
        // The error text from getInstance wins, then "ok" when an instance exists, else "not
        // started", with the native transport note added when the flag is set.
        String reason = (instanceResult.second != null ? (String) instanceResult.second : obj != null ? "ok" : nativeTransport ? "not started (no native transport)" : "not started");
        d0.b_2[] pairs = new d0.b_2[1];
        String foundText = Strings.concat("found", suffixText, ", getInstance ", reason);
        pairs[0] = new d0.b_2(label, foundText);
        ArrayList rows = e0.n_2.y(pairs);
        if (checks.isEmpty()) {
            return rows;
        }
        // Without an instance no getter is called, and all checks count as unanswered.
        if (obj == null) {
            String answered = name.concat(" answered");
            String answeredText = Strings.wrapCount(checks.size(), "0 of ", ", the device did not start");
            return e0.m_2.b0(rows, new d0.b_2(answered, answeredText));
        }
        int okCount = 0;
        for (CheckSpec check : (List<CheckSpec>) checks) {
            d0.b_2 result = null;
            Method method = null;
            try {
                // getMethod finds only public methods, including inherited ones, and with an empty
                // parameter list only the zero-argument overload.
                method = cls.getMethod(check.name, new Class[0]);
            } catch (NoSuchMethodException e) {
                result = new d0.b_2("absent", Boolean.FALSE);
            } catch (LinkageError e) {
                // A LinkageError such as NoClassDefFoundError can arise while the method's
                // signature types are resolved; the row names its class.
                result = new d0.b_2(Strings.enclose("could not be checked (", e.getClass().getSimpleName(), ")"), Boolean.FALSE);
            }
            if (method != null) {
                r0.h_2.b(method);
                boolean useString = check.returnsString;
                Class<?> returnType = method.getReturnType();
                // Only a String getter, or a getter of a number or boolean, is called.
                if ((useString ? !r0.h_2.a(returnType, String.class) : (!returnType.isPrimitive() || returnType.equals(Void.TYPE)) && !Number.class.isAssignableFrom(returnType) && !returnType.equals(Boolean.class))) {
                    result = new d0.b_2("not called, it returns ".concat(method.getReturnType().getSimpleName()), Boolean.FALSE);
                } else {
                    LayerController invoked = timedRunner.runWithin(2000L, new MethodInvoker(method, obj, 2));
                    if (invoked.second != null) {
                        result = new d0.b_2((String) invoked.second, Boolean.FALSE);
                    } else {
                        // The mapper may return null, for example formatVolts out of range, and
                        // the check still counts as answered.
                        result = new d0.b_2(check.mapper.d(invoked.first), Boolean.TRUE);
                    }
                }
            }
            // result is set on every path: by a catch when method stays null, otherwise by one of
            // the two branches above.
            String text = (String) result.b;
            if (((Boolean) result.c).booleanValue()) {
                okCount++;
            }
            String rowLabel = check.label;
            // An unlabelled check is shown as the device name, a dot and the method name.
            if (rowLabel == null) {
                rowLabel = Strings.join(name, ".", check.name);
            }
            Strings.addRow(rowLabel, text, rows);
        }
        Strings.addRow(name.concat(" answered"), okCount + " of " + checks.size(), rows);
        return rows;
    }

    public static final CheckSpec newCheck(String name, q0.l_2 mapper) {
        return new CheckSpec(name, null, false, new RecorderAction(0, mapper));
    }

    /**
     * Names only the class of the failure, after unwrapping an InvocationTargetException.
     */
    public static final String describeFailure(Throwable e) {
        if (e instanceof InvocationTargetException) {
            e = ((InvocationTargetException) e).getCause();
        }
        // A wrapper with no cause reports "no detail"; any other throwable is named directly.
        return Strings.enclose("refused (", e != null ? e.getClass().getSimpleName() : "no detail", ")");
    }

    /**
     * True for a DILINK5 platform when the flag is not set.
     */
    public static final boolean isLegacyDilink5(CameraVersion platform, boolean nativeTransport) {
        r0.h_2.e(platform, "platform");
        if (platform == CameraVersion.DILINK5) return !nativeTransport;
        return false;
    }

    /**
     * Formats a reading between 6 and 17 volts; anything else gives null.
     */
    public static final String formatVolts(double volts) {
        // NaN fails both range comparisons, so without the isNaN test it would get through; both
        // bounds are inclusive. Example: 12.64 gives "12.6 V", 5.9 gives null, and Locale.US keeps
        // the decimal point whatever the device locale.
        if (Double.isInfinite(volts) || Double.isNaN(volts) || volts < 6.0d || volts > 17.0d) {
            return null;
        }
        return String.format(Locale.US, "%.1f V", java.util.Arrays.copyOf(new Object[]{Double.valueOf(volts)}, 1));
    }
}
