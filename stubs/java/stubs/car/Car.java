// Stands in for the car around a BYD DiLink 5 head unit, and for the head unit's identity. The car's state is one
// small file a value under <ADBD_STATE_DIR>/car/ (gear, acc, soc, range, volts, locked, indicator), which
// stubs/bin/car changes while the program runs. It is read by the car service's dump (`dumpsys car_service` runs
// `Car dump` through app_process, so the dump is stamped by this JVM's clock, as the car's by its boot clock) and by
// BYD's car adapter service (com.ts.appservice.caradapter), which Strike's app binds.
// A DiLink 100 head unit (-Dcar.platform=dilink100 at the start; car/platform names it) reads the same car through
// BYD's device classes (CarDevice), as does a DiLink 3 (-Dcar.platform=dilink3), whose light device shows the indicator.
// boot() makes the device a DiLink 5 (or 100, or 3) head unit, its system properties as files for getprop and in this
// JVM for SystemProperties and Build, and brings the car up parked; install() puts the car adapter's app into the
// Android of this JVM (Robolectric's package manager and service binding).
package stubs.car;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;

import com.ts.lib.caradapter.ICarAdapterService;
import com.ts.lib.caradapter.general.ICarGeneralService;

import stubs.adbd.Adbd;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Car {
    // What a DiLink 5 head unit says of itself; the vendor labels name the platform.
    static final String[][] HEAD_UNIT = {
            {"ro.product.manufacturer", "BYD"}, {"ro.product.brand", "BYD"}, {"ro.product.model", "BYD DiLink 5"},
            {"ro.product.name", "dilink5"}, {"ro.product.device", "dilink5"}, {"ro.product.vendor.name", "dilink5"},
            {"ro.product.vendor.device", "dilink5"}, {"ro.hardware", "qcom"},
            {"ro.product.cpu.abilist", "arm64-v8a,armeabi-v7a,armeabi"}};
    // What a DiLink 100 head unit says of itself instead (the start's -Dcar.platform=dilink100): its labels
    // name no camera platform the app knows, so it reads the car through BYD's device classes (CarDevice).
    static final String[][] DILINK100 = {{"ro.product.model", "BYD DiLink 100"}, {"ro.product.name", "dilink100"},
            {"ro.product.device", "dilink100"}, {"ro.product.vendor.name", "dilink100"}, {"ro.product.vendor.device", "dilink100"}};
    // The Build fields Android fills from those properties.
    static final String[][] BUILD = {{"MANUFACTURER", "ro.product.manufacturer"}, {"BRAND", "ro.product.brand"},
            {"MODEL", "ro.product.model"}, {"PRODUCT", "ro.product.name"}, {"DEVICE", "ro.product.device"},
            {"HARDWARE", "ro.hardware"}};
    // The car as it comes up: parked, ACC off, 72 % charged with 380 km of range, a healthy 12 V battery, locked.
    static final String[][] PARKED = {{"gear", "P"}, {"acc", "off"}, {"soc", "72"}, {"range", "380"}, {"volts", "12.6"},
            {"locked", "yes"}, {"indicator", "off"}};
    public static final String ADAPTER_PACKAGE = "com.ts.appservice.caradapter";

    // The car's vehicle properties (VHAL ids) as the car service dumps them.
    static final int SOC = 559956994;
    static final int RANGE = 557859841;
    static final int GEAR = 557868039;
    static final int[] LOCKS = {557860391, 557863022, 557863023, 557863024};
    static final int VOLTS = 557860382;
    static final int ACC = 557862927;
    static final int READY = 557863013;
    static final int BRAKE = 557857285;

    // Per property the value last dumped and the time it took it, so an event keeps the time of its change.
    static final Map<Integer, String> values = new HashMap<>();
    static final Map<Integer, Long> changedAt = new HashMap<>();

    private Car() {
    }

    public static void main(String[] args) {
        if (args.length == 1 && args[0].equals("dump")) {
            System.out.print(dump());
        } else {
            System.err.println("usage: Car dump");
            throw new Adbd.Exit(1);
        }
    }

    // A DiLink 3 (-Dcar.platform=dilink3), the LEGACY camera platform, reads the car through BYD's devices too.
    static final String[][] DILINK3 = {{"ro.product.model", "BYD DiLink 3"}, {"ro.product.name", "dilink3"},
            {"ro.product.device", "dilink3"}, {"ro.product.vendor.name", "dilink3"}, {"ro.product.vendor.device", "dilink3"}};

    // The head unit booted: dilink5, dilink100 or dilink3; null before boot().
    static volatile String platform;

    public static void boot(File stateDir) throws IOException {
        Map<String, String> props = new HashMap<>();
        for (String[] prop : HEAD_UNIT) {
            props.put(prop[0], prop[1]);
        }
        platform = System.getProperty("car.platform", "dilink5");
        if (platform.equals("dilink100") || platform.equals("dilink3")) {
            for (String[] prop : platform.equals("dilink3") ? DILINK3 : DILINK100) {
                props.put(prop[0], prop[1]);
            }
        }
        write(new File(stateDir, "car/platform"), platform);
        for (Map.Entry<String, String> prop : props.entrySet()) {
            write(new File(stateDir, "props/" + prop.getKey()), prop.getValue());
        }
        for (String[] value : PARKED) {
            write(new File(stateDir, "car/" + value[0]), value[1]);
        }
        // The same identity for this JVM's Android, when it runs one.
        try {
            for (Map.Entry<String, String> prop : props.entrySet()) {
                SystemProperties.set(prop.getKey(), prop.getValue());
            }
            for (String[] field : BUILD) {
                setField(Build.class, field[0], props.get(field[1]));
            }
            String[] abis = props.get("ro.product.cpu.abilist").split(",");
            setField(Build.class, "SUPPORTED_ABIS", abis);
            setField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{abis[0]});
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Not under Android: getprop's files are the identity.
        }
    }

    /** BYD's car adapter app, installed, its service answering the app's binding. */
    public static void install(Context context) throws ReflectiveOperationException {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = ADAPTER_PACKAGE;
        ServiceInfo service = new ServiceInfo();
        service.packageName = ADAPTER_PACKAGE;
        service.name = ADAPTER_PACKAGE + ".CarAdapterService";
        service.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = ADAPTER_PACKAGE;
        info.applicationInfo = app;
        info.services = new ServiceInfo[]{service};
        ComponentName name = new ComponentName(ADAPTER_PACKAGE, service.name);
        Class<?> shadows = Class.forName("org.robolectric.Shadows", true, Car.class.getClassLoader());
        Object packages = shadows.getMethod("shadowOf", PackageManager.class).invoke(null, context.getPackageManager());
        packages.getClass().getMethod("installPackage", PackageInfo.class).invoke(packages, info);
        Object application = shadows.getMethod("shadowOf", Application.class).invoke(null, (Application) context.getApplicationContext());
        application.getClass().getMethod("setComponentNameAndServiceForBindServiceForIntent", Intent.class, ComponentName.class, IBinder.class)
                .invoke(application, new Intent().setComponent(name), name, new Adapter());
    }

    /** One value of the car's state, or null when it has none. */
    public static String get(String name) {
        File file = new File(Adbd.stateDir(), "car/" + name);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    static Double number(String name) {
        try {
            String value = get(name);
            return value != null ? Double.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The car service's dump: the last event of each vehicle property the car has a value for. */
    static synchronized String dump() {
        StringBuilder out = new StringBuilder("*Dump car service*\nProperties:\n");
        property(out, SOC, number("soc"), true, false, null);
        property(out, RANGE, number("range"), false, false, null);
        int gearCode = gearCode();
        property(out, GEAR, gearCode > 0 ? Double.valueOf(gearCode) : null, false, false, null);
        int lockCode = lockCode();
        for (int door : LOCKS) {
            property(out, door, lockCode > 0 ? Double.valueOf(lockCode) : null, false, false, null);
        }
        property(out, VOLTS, number("volts"), true, true, null);
        int accCode = accCode();
        property(out, ACC, accCode > 0 ? Double.valueOf(accCode) : null, false, false, null);
        property(out, READY, Double.valueOf(accCode == 3 ? 1 : 0), false, false, null);
        property(out, BRAKE, 0.0d, false, false, 0L);
        return out.toString();
    }

    // The car's gear 1-6 (P, R, N, D, M, S), ACC 1-3 (off, on, ready) and door locks 1-2 (open, locked); 0 unknown.
    static int gearCode() {
        String gear = get("gear");
        return gear == null || gear.length() != 1 ? 0 : "PRNDMS".indexOf(gear.toUpperCase(Locale.ROOT)) + 1;
    }

    static int accCode() {
        String acc = get("acc");
        return "off".equals(acc) ? 1 : "on".equals(acc) ? 2 : "ready".equals(acc) ? 3 : 0;
    }

    static int lockCode() {
        String locked = get("locked");
        return locked == null ? 0 : "yes".equals(locked) ? 2 : 1;
    }

    // One property's last event; a continuous property (the 12 V battery) has a fresh event at every dump.
    static void property(StringBuilder out, int id, Double value, boolean isFloat, boolean continuous, Long events) {
        if (value == null) {
            return;
        }
        String text = isFloat ? String.valueOf(value) : String.valueOf(value.intValue());
        long now = SystemClock.elapsedRealtimeNanos();
        if (continuous || !text.equals(values.get(id))) {
            values.put(id, text);
            changedAt.put(id, now);
        }
        out.append(String.format(Locale.ROOT, "  Property:0x%x lastEvent:Property:0x%x,areaId:0x0,status: 0,timestamp: %d,int32Values: [%s],floatValues: [%s]%s\n",
                id, id, changedAt.get(id), isFloat ? "" : text, isFloat ? text : "", events != null ? ",event count: " + events : ""));
    }

    static void write(File file, String value) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void setField(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // The car adapter service: its "general" service reads the charge and range from the car's state.
    static final class Adapter extends ICarAdapterService.Stub {
        final General general = new General();

        @Override
        public IBinder getCarAdapterService(String name) {
            return "general".equals(name) ? general : null;
        }
    }

    static final class General extends ICarGeneralService.Stub {
        @Override
        public float getElecPercentageValue() {
            Double soc = number("soc");
            return soc != null ? soc.floatValue() : 0f;
        }

        @Override
        public int getElecDrivingRangeValue() {
            Double range = number("range");
            return range != null ? range.intValue() : 0;
        }
    }
}
