/*
 * Builds vehicle readings and diagnostic reports selected by a fixed mode number. get() switches
 * on mode, and each case reads from the owning VehicleService, either directly or by wrapping its
 * parts in helper objects. Modes 0 and 1 query the gear. Modes 2 and 3 build wrappers around
 * status and battery-voltage reads. Modes 4 and 5 look up the car adapter class, and modes 6 to 8
 * produce labeled report entries. Any other mode returns the current gear and ignition state. The
 * class keeps only its two final fields, so each call reads the owner's state again.
 */
package app.vehicle;

import android.os.SystemClock;

import app.text.Strings;
import net.Lines;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Pairs one service with one mode; the same owner can back several instances that use different
 * modes.
 */
public final class CarReadingSource implements StateSource {
    public final VehicleService owner;
    /**
     * Selects the branch of get(): values 0 to 8 each have a case, and anything else, negatives
     * included, falls to the default.
     */
    public final int mode;

    public CarReadingSource(VehicleService owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /** get() under the name TurnSignalHandler calls it by. */
    public final Object read2() {
        return get();
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                // Modes 0 and 1 run the same gear query, and gearSource.a() is asked for the query
                // object on every call.
                return ((GearQuery) this.owner.gearSource.a()).queryGear();
            case 1:
                return ((GearQuery) this.owner.gearSource.a()).queryGear();
            case 2: {
                VehicleService owner = this.owner;
                q0.a_2 dumpSupplier = owner.dumpSupplier;
                // App uids start at 10000; lower uids belong to system processes.
                SnapshotFileWriter snapshotFileWriter = (dumpSupplier != null || android.os.Process.myUid() < 10000) ? (SnapshotFileWriter) VehicleValueChecks.LIMIT_SET_B.a() : null;
                // The status cache reads through a PowerStatusQuery built on the dump supplier
                // when there is one, and otherwise through the one from LIMIT_SET_A. The file
                // writer is attached under the supplier-or-system-uid condition computed above and
                // is null otherwise.
                return new VehicleStatusCache(dumpSupplier != null ? new DispatchTask(0, new PowerStatusQuery(dumpSupplier), PowerStatusQuery.class, "read", "read()Lcom/brarobex/vehicle/CarServiceDump;", 0, 0, 2) : new DispatchTask(0, (PowerStatusQuery) VehicleValueChecks.LIMIT_SET_A.a(), PowerStatusQuery.class, "read", "read()Lcom/brarobex/vehicle/CarServiceDump;", 0, 0, 3), new DrivingDetector(owner.driveLog), snapshotFileWriter, owner.fileCacheEnabled);
            }
            case 3: {
                VehicleService owner = this.owner;
                // Battery-voltage reads go through SampleFilter with 1750 for system uids (below
                // 10000) and 250 for app uids.
                return new SampleFilter(new DispatchTask(0, owner, VehicleService.class, "readBatteryVoltage", "readBatteryVoltage()Lkotlin/Pair;", 0, 0, 4), android.os.Process.myUid() < 10000 ? 1750L : 250L);
            }
            case 4:
                return this.owner.findDeviceClass("com.ts.lib.caradapter.CarAdapterManager");
            case 5: {
                VehicleService owner = this.owner;
                // A missing class is an expected case and returns null quietly. A LinkageError
                // means the class exists but cannot be loaded, so it is logged before returning
                // null.
                try {
                    return Class.forName("com.ts.lib.caradapter.CarAdapterManager");
                } catch (ClassNotFoundException e) {
                    return null;
                } catch (LinkageError e) {
                    owner.logger.invoke("The alternate gear reader could not load");
                    return null;
                }
            }
            case 6: {
                VehicleService owner = this.owner;
                owner.getClass();
                // The live read runs only when the static vendor check passes and the process has
                // a system uid; otherwise the result is e0.v_2.b_3 and no entries are built.
                if (!VehicleService.isByd() || android.os.Process.myUid() >= 10000) {
                    return e0.v_2.b_3;
                }
                BatteryReporter batteryReporter = (BatteryReporter) owner.batteryReporterSupplier.a();
                CarAdapterCodes adapterInfo;
                long longValue;
                // The lock covers only the adapter lookup and the lastUpdate stamp. The conversion
                // after it runs outside the lock, so other code synchronizing on the reporter is
                // not held up while a read is in progress.
                synchronized (batteryReporter) {
                    adapterInfo = batteryReporter.findAdapter();
                    // Without an adapter the report is a single entry giving the reason, and
                    // lastUpdate is left unchanged.
                    if (adapterInfo == null) {
                        return Lines.singleton(new d0.b_2("Live read (BYD car adapter)", "not used: BYD's car adapter interface was not found on this firmware"));
                    }
                    // The timestamp comes from the reporter's own clock supplier and is taken
                    // before the read starts.
                    longValue = ((Number) batteryReporter.clock.a()).longValue();
                    batteryReporter.lastUpdate = longValue;
                }
                ReadResult readResult = (ReadResult) batteryReporter.converter.d(adapterInfo);
                // The reading is applied under the lock again, using the time taken before the
                // read rather than after it.
                synchronized (batteryReporter) {
                    batteryReporter.applyReading(readResult, longValue);
                }
                String describeReading = BatteryReporter.describeReading(readResult);
                // Two entries result: the described reading, and the source the adapter's call
                // numbers came from.
                return e0.n_2.w(new d0.b_2[]{new d0.b_2("Live read (BYD car adapter)", describeReading), new d0.b_2("Adapter call numbers from", adapterInfo.source)});
            }
            case 7: {
                VehicleService owner = this.owner;
                owner.getClass();
                // This report is skipped when the vendor check passes; otherwise the light device
                // class is loaded through the app context.
                if (VehicleService.isByd()) {
                    return Strings.labeled("Light device", "not used on this car, the indicator is under Vehicle readings");
                }
                PermissionCheck permissionCheck = PermissionCheck.INSTANCE;
                Class deviceClass = permissionCheck.loadClass(owner.context, "android.hardware.bydauto.light.BYDAutoLightDevice");
                if (deviceClass == null) {
                    return Strings.labeled("Light device", "not found");
                }
                String version = permissionCheck.locationOf("android.hardware.bydauto.light.BYDAutoLightDevice");
                // The first entry records where the class was found, using an empty string when
                // locationOf returns null.
                List labeled = Strings.labeled("Light device", x0.l_2.n0("found " + (version != null ? version : "")).toString());
                // The instance is looked up separately. When it is null, getters are still listed
                // but are never called.
                Object lightDevice = owner.findDeviceClass("android.hardware.bydauto.light.BYDAutoLightDevice");
                Set<String> set = TurnSignalNames.turnSignalMethods;
                x0.i_2 pattern = TurnSignalNames.turnSignalPattern;
                ArrayList entries = new ArrayList();
                Iterable sorted;
                try {
                    Method[] methods = deviceClass.getMethods();
                    r0.h_2.d(methods, "getMethods(...)");
                    ArrayList matching = new ArrayList();
                    for (Method method : methods) {
                        String name = method.getName();
                        r0.h_2.d(name, "getName(...)");
                        // Only instance methods whose names pass turnSignalPattern are kept;
                        // static methods are dropped.
                        if (pattern.a(name) && !Modifier.isStatic(method.getModifiers())) {
                            matching.add(method);
                        }
                    }
                    sorted = e0.m_2.f0(matching, new g0.a_2(new q0.l_2[]{new ValueMapper((byte) 17), new ValueMapper((byte) 18)}));
                } catch (LinkageError e) {
                    return e0.m_2.a0(labeled, Strings.labeled("Indicator getters", Strings.concatAll("could not be listed (", e.getClass().getSimpleName(), ")")));
                }
                // Getters are the sorted methods that pass the "get" or "is" name check, and the
                // order from the sort is kept.
                ArrayList getters = new ArrayList();
                for (Object obj : sorted) {
                    String getterName = ((Method) obj).getName();
                    r0.h_2.d(getterName, "getName(...)");
                    if (x0.t_2.B(getterName, "get", false)) {
                        getters.add(obj);
                    } else {
                        String isName = ((Method) obj).getName();
                        r0.h_2.d(isName, "getName(...)");
                        if (x0.t_2.B(isName, "is", false)) {
                            getters.add(obj);
                        }
                    }
                }
                // An empty getter list adds a "none" entry, and the loop below then adds nothing.
                if (getters.isEmpty()) {
                    Strings.addEntry("Indicator getters", "none", entries);
                }
                // The runner's budget is one 2000 slot for each name in turnSignalMethods plus one
                // spare. With 3 names that is (3 + 1) * 2000 = 8000, while each single call is
                // limited to 2000.
                TimedRunner timedRunner = new TimedRunner(((long) (set.size() + 1)) * 2000);
                try {
                    for (Object obj : getters) {
                        Method method = (Method) obj;
                        String methodName = method.getName();
                        Class[] parameterTypes = method.getParameterTypes();
                        r0.h_2.d(parameterTypes, "getParameterTypes(...)");
                        String label = methodName + "(" + e0.k_2.E(parameterTypes, ", ", new ValueMapper((byte) 19), 30) + ")";
                        String answer = "not called";
                        // A getter is called only if its name is in turnSignalMethods, it takes no
                        // arguments, and it returns a non-void primitive, a Number or a Boolean.
                        // Every other getter is reported as "not called".
                        if (set.contains(method.getName())) {
                            Class<?>[] argTypes = method.getParameterTypes();
                            r0.h_2.d(argTypes, "getParameterTypes(...)");
                            if (argTypes.length == 0) {
                                Class<?> returnType = method.getReturnType();
                                if ((returnType.isPrimitive() && !returnType.equals(Void.TYPE)) || Number.class.isAssignableFrom(returnType) || returnType.equals(Boolean.class)) {
                                    if (lightDevice == null) {
                                        answer = "not asked, the light device did not start";
                                    } else {
                                        // The result's second part holds an error text. When that
                                        // part is null, the first part is the value, shown as
                                        // "answers <value>".
                                        LayerController result = timedRunner.runWithin(2000L, new MethodInvoker(method, lightDevice, 1));
                                        String error = (String) result.second;
                                        if (error == null) {
                                            error = "answers " + result.first;
                                        }
                                        answer = error;
                                    }
                                }
                            }
                        }
                        entries.add(new d0.b_2(label, answer));
                    }
                } finally {
                    // Shutting the runner down in finally stops it even when building an entry
                    // throws.
                    timedRunner.shutdown();
                }
                // Methods that matched the pattern but are not getters are reported by name only
                // and are never invoked.
                ArrayList otherMethods = new ArrayList();
                for (Object obj : sorted) {
                    if (!getters.contains((Method) obj)) {
                        otherMethods.add(obj);
                    }
                }
                ArrayList otherNames = new ArrayList(e0.o_2.C(otherMethods));
                for (Object obj : otherMethods) {
                    otherNames.add(((Method) obj).getName());
                }
                Collection distinct = e0.m_2.L(otherNames);
                if (!distinct.isEmpty()) {
                    Strings.addEntry("Other indicator calls (never made)", e0.m_2.T(distinct, ", ", null, null, null, 62), entries);
                }
                Collection values;
                try {
                    Field[] fields = deviceClass.getFields();
                    r0.h_2.d(fields, "getFields(...)");
                    ArrayList constantFields = new ArrayList();
                    for (Field field : fields) {
                        // Constants are static int or long fields whose names pass the same
                        // pattern; they are sorted by FieldNameComparator before being read.
                        if (Modifier.isStatic(field.getModifiers())) {
                            String fieldName = field.getName();
                            r0.h_2.d(fieldName, "getName(...)");
                            if (pattern.a(fieldName) && (r0.h_2.a(field.getType(), Integer.TYPE) || r0.h_2.a(field.getType(), Long.TYPE))) {
                                constantFields.add(field);
                            }
                        }
                    }
                    Iterable firstFields = e0.m_2.h0(e0.m_2.f0(constantFields, new FieldNameComparator()), 40);
                    ArrayList fieldValues = new ArrayList();
                    values = fieldValues;
                    for (Object obj : firstFields) {
                        Field field = (Field) obj;
                        String value;
                        try {
                            // get(null) works because only static fields are kept here. A field
                            // whose read throws is left out instead of failing the report.
                            value = field.getName() + "=" + field.get(null);
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            value = null;
                        }
                        if (value != null) {
                            fieldValues.add(value);
                        }
                    }
                } catch (LinkageError e) {
                    // A linkage failure while listing fields falls back to e0.v_2.b_3 instead of
                    // ending the whole report.
                    values = e0.v_2.b_3;
                }
                if (!values.isEmpty()) {
                    Strings.addEntry("Indicator values", e0.m_2.T(values, ", ", null, null, null, 62), entries);
                }
                // The class line comes first, followed by the getter, other-call and value entries
                // in that order.
                return e0.m_2.a0(labeled, entries);
            }
            case 8: {
                VehicleService owner = this.owner;
                // Every field read from vehicleStatus tolerates both a null status and a null
                // field, showing "unknown" (or "none" for fuel).
                VehicleStatus vehicleStatus = owner.vehicleStatus();
                Boolean isHybrid = owner.isHybrid();
                // The energy type is asked of the bodywork device only when the vendor check
                // fails; otherwise the number stays null and shows as "not answered".
                Number energyNumber = VehicleService.invokeNumber(VehicleService.isByd() ? null : owner.findDeviceClass("android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice"), "getEnergyType");
                Integer energyType = energyNumber != null ? Integer.valueOf(energyNumber.intValue()) : null;
                d0.b_2 batteryVoltage = owner.readBatteryVoltage();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                x0.i_2 vinPattern = DeviceProbe.vinPattern;
                String voltage = null;
                if (batteryVoltage != null) {
                    double doubleValue = ((Number) batteryVoltage.b).doubleValue();
                    // Age is elapsedRealtime minus the reading's stored time. For example, 12.6
                    // stored at 5000 with now at 47999 gives 42999, shown as "12.6 V (42 s old)"
                    // because the division truncates. A negative age shows "time unknown".
                    long age = elapsedRealtime - ((Number) batteryVoltage.c).longValue();
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is.
                    Locale locale = Locale.US;
                    voltage = Strings.concatPair(String.format(locale, "%.1f V", Arrays.copyOf(new Object[]{Double.valueOf(doubleValue)}, 1)), age >= 0 ? " (" + (age / 1000) + " s old)" : " (time unknown)");
                }
                Number batteryPercent = vehicleStatus != null ? vehicleStatus.soc : null;
                String batteryText = batteryPercent != null ? Strings.formatPercent(batteryPercent.intValue(), " %") : null;
                if (batteryText == null) {
                    batteryText = "unknown";
                }
                String battery = "battery ".concat(batteryText);
                Number rangeKm = vehicleStatus != null ? vehicleStatus.rangeKm : null;
                String rangeText = rangeKm != null ? Strings.formatPercent(rangeKm.intValue(), " km") : null;
                if (rangeText == null) {
                    rangeText = "unknown";
                }
                String range = "range ".concat(rangeText);
                String gearText = vehicleStatus != null ? vehicleStatus.gear : null;
                if (gearText == null) {
                    gearText = "unknown";
                }
                String gear = "gear ".concat(gearText);
                Boolean accOn = vehicleStatus != null ? vehicleStatus.ignitionOn : null;
                String acc = "ACC ".concat(accOn != null ? accOn.booleanValue() ? "on" : "off" : "unknown");
                Boolean doorsLocked = vehicleStatus != null ? vehicleStatus.doorsLocked : null;
                String doors = "doors ".concat(doorsLocked != null ? doorsLocked.booleanValue() ? "locked" : "unlocked" : "unknown");
                String twelveVolt = "12 V ".concat(voltage != null ? voltage : "unknown");
                Number fuelPercent = vehicleStatus != null ? vehicleStatus.fuelPercent : null;
                String fuelText = fuelPercent != null ? Strings.formatPercent(fuelPercent.intValue(), " %") : null;
                if (fuelText == null) {
                    fuelText = "none";
                }
                // The part order is fixed: battery, range, gear, ACC, doors, 12 V, fuel.
                String summary = e0.m_2.T(e0.n_2.w(new String[]{battery, range, gear, acc, doors, twelveVolt, "fuel ".concat(fuelText)}), ", ", null, null, null, 62);
                d0.b_2 summaryPair = new d0.b_2("What Strike reads now", summary);
                String vehicleType;
                // isHybrid has three states, TRUE, FALSE, or null while still unknown, and each
                // state gets its own explanation.
                if (r0.h_2.a(isHybrid, Boolean.TRUE)) {
                    vehicleType = "hybrid (BYD's energy type says so, or both fuel getters answered)";
                } else if (r0.h_2.a(isHybrid, Boolean.FALSE)) {
                    vehicleType = "electric (the battery answered, the fuel getters did not both answer, and no hybrid energy type)";
                } else {
                    if (isHybrid != null) {
                        throw new d0.a_2();
                    }
                    vehicleType = "unknown (the battery has not answered)";
                }
                return e0.n_2.w(new d0.b_2[]{summaryPair, new d0.b_2("Vehicle type", vehicleType + ", energy type " + (energyType != null ? energyType : "not answered"))});
            }
            default: {
                // The default mode returns the gear and ignition state, each null when no status
                // is available.
                VehicleStatus vehicleStatus = this.owner.vehicleStatus();
                return new d0.b_2(vehicleStatus != null ? vehicleStatus.gear : null, vehicleStatus != null ? vehicleStatus.ignitionOn : null);
            }
        }
    }
}
