/*
 * Small vehicle probes and shared objects, chosen by kind and produced by get. They include
 * class-presence checks for head-unit hardware APIs, monotonic uptime readings, and Binder
 * transaction codes read reflectively from car-adapter stubs. They also include a time-bounded
 * car_service dump, background Handler threads, WebView timer pause and resume, and device, ABI
 * and native-library checks. Kinds 10 and 11 do not run probes 8 and 13 themselves; they hand new
 * ProbeSupplier instances for those kinds to the reader objects they build. Any throwable, checked
 * or not, leaves get unchanged through sneakyThrow.
 */
package app.vehicle;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import app.call.Supplier;
import app.camera.LensDefaults;
import app.camera.TurnCamera;
import app.device.DeviceProfiles;
import app.device2.AppContext;
import app.device2.Paths;
import app.dispatch.Debouncer;
import app.dispatch.ShellWebView;
import kotlin.Unit;
import app.strike.ArrayUtils;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.StrikeUtilsKt;
import app.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ProbeSupplier implements Supplier {
    /**
     * Selects the case of get; any value other than 0 to 28 falls to the default vendor-profile
     * lookup.
     */
    public final int kind;

    public ProbeSupplier(int i) {
        this.kind = i;
    }

    /**
     * Each call does the work again: nothing is cached here, so every kind that builds a Handler
     * starts a fresh thread on each call.
     */
    @Override
    public final java.lang.Object get() {
        try {
            switch(this.kind) {
                case 0: {
                    try {
                        // Passing false for initialize only checks that the class can be loaded,
                        // without running its static initializer. A missing class or a link
                        // failure returns null, so null means the API is absent.
                        return Class.forName("android.hardware.bydauto.AbsBYDAutoDevice", false,
                                PermissionCheck.class.getClassLoader());
                    } catch (ClassNotFoundException | LinkageError e) {
                        return null;
                    }
                }
                case 1: {
                    try {
                        return Class.forName("android.hardware.BYDAutoManager", false,
                                PermissionCheck.class.getClassLoader());
                    } catch (ClassNotFoundException | LinkageError e) {
                        return null;
                    }
                }
                case 2: {
                    // Combines the results of two other suppliers; the casts assume they hold
                    // Class objects or null, and hasNativeWriteAccess decides what either being
                    // null means.
                    Class a = (Class) PermissionCheck.primaryClass.get();
                    Class b = (Class) PermissionCheck.secondaryClass.get();
                    return BydDeviceProbe.hasNativeWriteAccess(a, b);
                }
                case 3: {
                    // nanoTime divided by 1,000,000 gives milliseconds on a monotonic clock that
                    // wall-clock changes do not move; for example, 7,250,000,000 ns gives 7250 ms.
                    // Case 5 does the same.
                    java.lang.Long uptimeMillis = System.nanoTime() / 1000000L;
                    return uptimeMillis;
                }
                case 4: {
                    Integer firstTradGear = BydDeviceProbe.findFeatureId("Gearbox", "GEARBOX_AUTO_MODE_TYPE", ClassLoadFunction2.loader);
                    // listOfNotNull drops the looked-up id when findFeatureId returns null, so the
                    // list is either the found id followed by the fixed constant, or the constant
                    // alone.
                    return ListBuilder.listOfNotNull(new Integer[]{firstTradGear, 555745336});
                }
                case 5: {
                    java.lang.Long uptimeMillis2 = System.nanoTime() / 1000000L;
                    return uptimeMillis2;
                }
                case 6: {
                    LongLimit limit = new LongLimit(2305843009213693951L);
                    return limit;
                }
                case 7: {
                    // start must come before getLooper, because getLooper waits until the new
                    // thread has prepared its looper and returns null for an unstarted thread. The
                    // Handler then runs posted work on that thread instead of the caller's.
                    HandlerThread mainHandler = new HandlerThread("turn-indicator");
                    mainHandler.start();
                    java.lang.Object thread = mainHandler.getLooper();
                    Handler mainHandler2 = new Handler((Looper)thread);
                    return mainHandler2;
                }
                case 8: {
                    // The SoC name is read before any reflection because the fallback below
                    // depends on it.
                    java.lang.String soc = StrikeUtilsKt.getSystemProperty("ro.product.version.soc.name");
                    ClassLoadFunction lookup = ClassLoadFunction.LOADED_CLASS;
                    CarAdapterCodes codes;
                    try {
                        // Both stub classes are needed; if either lookup yields null, the codes
                        // stay null and only the fallback applies.
                        Class adapter = (Class) lookup.apply2("com.ts.lib.caradapter.ICarAdapterService$Stub");
                        Class general = (Class) lookup.apply2("com.ts.lib.caradapter.general.ICarGeneralService$Stub");
                        if (adapter != null && general != null) {
                            Field adapterField = adapter.getDeclaredField("DESCRIPTOR");
                            adapterField.setAccessible(true);
                            // DESCRIPTOR is static, so the field is read with a null receiver; a
                            // value that is not a String is passed on as null rather than failing.
                            java.lang.Object adapterFieldValue = adapterField.get(null);
                            java.lang.String adapterDescriptorValue = adapterFieldValue instanceof java.lang.String ? (java.lang.String)adapterFieldValue : null;
                            Field generalField = general.getDeclaredField("DESCRIPTOR");
                            generalField.setAccessible(true);
                            java.lang.Object generalFieldValue = generalField.get(null);
                            java.lang.String generalDescriptorValue = generalFieldValue instanceof java.lang.String ? (java.lang.String)generalFieldValue : null;
                            Field adapterServiceField = adapter.getDeclaredField("TRANSACTION_getCarAdapterService");
                            adapterServiceField.setAccessible(true);
                            int adapterServiceCode = adapterServiceField.getInt(null);
                            Field percentageField = general.getDeclaredField("TRANSACTION_getElecPercentageValue");
                            percentageField.setAccessible(true);
                            int percentageCode = percentageField.getInt(null);
                            Field drivingField = general.getDeclaredField("TRANSACTION_getElecDrivingRangeValue");
                            drivingField.setAccessible(true);
                            // The last argument records where the codes came from, which is
                            // distinct from the fallback set.
                            codes = CarAdapterProtocol.createCodes(adapterDescriptorValue, generalDescriptorValue,
                                    adapterServiceCode, percentageCode, drivingField.getInt(null), "the car's own ts-framework");
                        } else {
                            codes = null;
                        }
                    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                        codes = null;
                    }
                    if (codes == null) {
                        codes = CarAdapterProtocol.DEFAULT_CODES;
                        // the default codes only apply to this SoC firmware line
                        if (soc == null || !StringUtils.startsWith(soc, "51.1.4.", false)) {
                            return null;
                        }
                    }
                    return codes;
                }
                case 9: {
                    ReadingStore store = new ReadingStore();
                    return store;
                }
                case 10: {
                    // The reader gets the kind 8 supplier itself, so the car-adapter codes are
                    // looked up through it rather than here.
                    BatteryReporter reader = new BatteryReporter(new ProbeSupplier(8));
                    return reader;
                }
                case 11: {
                    // The query gets the kind 13 supplier, which produces the car_service dump
                    // text.
                    PowerStatusQuery query = new PowerStatusQuery(new ProbeSupplier(13));
                    return query;
                }
                case 12: {
                    // The log file sits directly in Paths.baseDir under a fixed name; the writer
                    // is handed the File only.
                    File powerLog = new File(Paths.baseDir, "car-reading");
                    SnapshotFileWriter readingLog = new SnapshotFileWriter(powerLog);
                    return readingLog;
                }
                case 13: {
                    Process carServiceDump;
                    try {
                        // Merging stderr into stdout lets one reader thread see all output. It
                        // also keeps the process from blocking on a full stderr pipe that nobody
                        // reads. If the command cannot be started, the result is null.
                        carServiceDump = new ProcessBuilder("dumpsys", "-t", "1", "car_service")
                                .redirectErrorStream(true).start();
                    } catch (IOException | SecurityException e) {
                        return null;
                    }
                    TimeUnit millis = TimeUnit.MILLISECONDS;
                    // One 2500 ms budget covers both waiting for the process to exit and joining
                    // the reader, so the whole probe stays bounded by about that time.
                    long deadline = millis.toNanos(2500L) + System.nanoTime();
                    AtomicReference reference = new AtomicReference<>();
                    // The reader drains the output into the reference on its own thread, because a
                    // process that fills its pipe cannot exit. A daemon thread does not keep the
                    // process alive if the read hangs.
                    Thread thread = new Thread(new ProcessReader(carServiceDump, reference, 3), "vehicle-power-dump");
                    thread.setDaemon(true);
                    thread.start();
                    java.lang.Object dumpText = null;
                    try {
                        // A timeout or a non-zero exit leaves dumpText null. For example, if
                        // dumpsys exits after 2000 ms, the reader gets about 500 ms more; the text
                        // is taken only if the reader has finished by then.
                        if (carServiceDump.waitFor(2500L, millis) && carServiceDump.exitValue() == 0) {
                            // the reader thread gets whatever is left of the overall time budget
                            long remaining = deadline - System.nanoTime();
                            if (remaining > 0L) {
                                TimeUnit.NANOSECONDS.timedJoin(thread, remaining);
                                if (!thread.isAlive()) {
                                    dumpText = (String) reference.get();
                                }
                            }
                        }
                    } catch (InterruptedException e2) {
                        // Re-sets the interrupt flag that waitFor or timedJoin cleared, so code
                        // above can still see the interruption; the probe then yields null.
                        Thread.currentThread().interrupt();
                    } finally {
                        // Kills dumpsys if it is still running after a timeout or interruption, so
                        // no child process outlives the probe.
                        if (carServiceDump.isAlive()) {
                            carServiceDump.destroyForcibly();
                        }
                    }
                    return dumpText;
                }
                case 14: {
                    // Reads the shared page session's stopped flag as it stands at call time.
                    return ShellWebView.pageSession.stopped;
                }
                case 15: {
                    WebView webView = ShellWebView.webView;
                    if (webView != null) {
                        // pauseTimers acts on all WebViews in the process, not only this one. With
                        // no WebView this does nothing and still returns Unit; case 16 mirrors
                        // this with resumeTimers.
                        webView.pauseTimers();
                    }
                    Unit unit = Unit.INSTANCE;
                    return unit;
                }
                case 16: {
                    WebView webView2 = ShellWebView.webView;
                    if (webView2 != null) {
                        webView2.resumeTimers();
                    }
                    Unit unit2 = Unit.INSTANCE;
                    return unit2;
                }
                case 17: {
                    return ShellWebView.screen;
                }
                case 18: {
                    Debouncer obj2 = ShellWebView.pageSession;
                    // Only a session marked running is changed. schedule is called only when the
                    // session was both running and stopped; otherwise running is just cleared.
                    if (obj2.running) {
                        obj2.running = false;
                        if (obj2.stopped) {
                            obj2.schedule();
                        }
                    }
                    Unit unit3 = Unit.INSTANCE;
                    return unit3;
                }
                case 19: {
                    // The one-argument forName initializes the class and throws
                    // ClassNotFoundException when it is absent. Unlike cases 0 and 1, that failure
                    // is rethrown instead of turned into null.
                    return Class.forName("android.hardware.AVMCamera");
                }
                case 20: {
                    Context current = AppContext.current();
                    java.lang.Object systemService = null;
                    if (current != null) {
                        // Without a current Context the result is null; with one, it is whatever
                        // getSystemService returns for the "auto" service name.
                        systemService = current.getSystemService("auto");
                    }
                    return systemService;
                }
                case 21: {
                    String model = android.os.Build.MODEL;
                    String product = android.os.Build.PRODUCT;
                    String device = android.os.Build.DEVICE;
                    return LensDefaults.isDiLink100(model, product, device);
                }
                case 22: {
                    return LensDefaults.forClassName("android.hardware.AVMCamera");
                }
                case 23: {
                    HandlerThread mainHandler2 = new HandlerThread("turn");
                    mainHandler2.start();
                    java.lang.Object thread2 = mainHandler2.getLooper();
                    Handler mainHandler3 = new Handler((Looper)thread2);
                    return mainHandler3;
                }
                case 24: {
                    HandlerThread mainHandler4 = new HandlerThread("turn-front");
                    mainHandler4.start();
                    java.lang.Object thread3 = mainHandler4.getLooper();
                    Handler mainHandler5 = new Handler((Looper)thread3);
                    return mainHandler5;
                }
                case 25: {
                    boolean found = true;
                    try {
                        // found starts true and is cleared only when loading fails; the class is
                        // not initialized.
                        Class.forName("android.hardware.bydauto.light.BYDAutoLightDevice", false,
                                TurnCamera.class.getClassLoader());
                    } catch (ClassNotFoundException | LinkageError e) {
                        found = false;
                    }
                    return found;
                }
                case 26: {
                    String[] abis = Build.SUPPORTED_ABIS;
                    String arm64 = "arm64-v8a";
                    // A null SUPPORTED_ABIS array is treated as empty, so the answer is then
                    // false.
                    return ArrayUtils.contains(abis == null ? new String[0] : abis, arm64);
                }
                case 27: {
                    boolean found = true;
                    // The vendor path is checked first and the system path only if that is
                    // missing; either regular file makes the result true.
                    boolean vendor = new File("/vendor/lib64/libais_client.so").isFile();
                    if (!vendor) {
                        vendor = new File("/system/lib64/libais_client.so").isFile();
                        if (!vendor) {
                            found = false;
                        }
                    }
                    return found;
                }
                case 28: {
                    boolean found = true;
                    java.lang.Object profileFlag = DeviceProfiles.ANDROID_8_1_PROFILE.get();
                    // When the profile flag is true, the result is true without looking at the
                    // file; the cast assumes the profile supplier yields a Boolean.
                    if (!((Boolean)profileFlag).booleanValue()) {
                        boolean lib64 = new File("/system/lib64/libais_test_util.so").isFile();
                        if (!lib64) {
                            found = false;
                        }
                    }
                    return found;
                }
                default: {
                    // Either property may be null; profileFromLabels receives them as read.
                    String vendorDeviceProp = "ro.product.vendor.device";
                    java.lang.String systemProperty = StrikeUtilsKt.getSystemProperty(vendorDeviceProp);
                    String vendorNameProp = "ro.product.vendor.name";
                    java.lang.String systemProperty2 = StrikeUtilsKt.getSystemProperty(vendorNameProp);
                    return DeviceProfiles.profileFromLabels(systemProperty, systemProperty2);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as InterruptedException and ClassNotFoundException leave get
            // as themselves, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) as a
        // statement.
        throw (T) thrown;
    }
}
