/*
 * Packs many small callbacks into one Function1. The kind fixed at construction picks a case in
 * invoke, and that case casts the argument to the type it expects. Side-effect cases log a line,
 * update CameraDaemon state or start work, and return Unit. The others return a Boolean test
 * result, a formatted String or a lookup value that may be null. Kinds above 28 reach the default
 * case, which checks for a USB device directory.
 */
package app.device2;

import android.os.SystemClock;
import android.view.Display;

import app.call.Function1;
import app.camera.CameraConfig;
import app.camera.PowerState;
import app.functions.Intrinsics;
import app.storage.LockRegistry;
import app.storage.StorageCardsKt;
import app.vehicle.AlertQueue;
import com.brarobex.daemon.CameraDaemon;
import kotlin.Unit;
import kotlin.text.Charsets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

public final class DaemonAction implements Function1 {
    /**
     * Chosen once in the constructor; an argument of the wrong type for the chosen case fails with
     * a ClassCastException.
     */
    public final int kind;

    public DaemonAction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Object valueOf;
        Object obj2 = null;
        int i = this.kind;
        boolean z = false;
        switch(i){
            case 0:
                String str = (String)obj;
                // A false offer means the queue refused the text; it is not retried here, only
                // reported.
                if (!AlertQueue.offer(CameraDaemon.vehicleAlerts, str)) {
                    System.out.println((Object) (System.currentTimeMillis() + " warn Daemon Vehicle notification queue is full"));
                    System.out.flush();
                }
                return Unit.INSTANCE;
            case 1:
                boolean booleanValue = ((Boolean)obj).booleanValue();
                CameraDaemon.vehicleMonitor.notifyConnectionChanged(booleanValue);
                CameraDaemon.refreshVehicleState();
                return Unit.INSTANCE;
            case 2:
                // True when the file is not already in the tag queue.
                return Boolean.valueOf(!CameraDaemon.tagQueue.contains((File)obj));
            case 3:
                PowerState powerState = (PowerState)obj;
                // The change time moves only on a real transition, so setting the same state again
                // keeps the earlier timestamp.
                if (CameraDaemon.powerState.get() != powerState) {
                    CameraDaemon.powerStateChangedAt = SystemClock.elapsedRealtime();
                }
                CameraDaemon.powerState.set(powerState);
                Object obj3 = CameraDaemon.powerStateLock;
                // notifyAll needs the lock held; it wakes every thread waiting on powerStateLock
                // so they see the state just set.
                synchronized(obj3){
                    obj3.notifyAll();
                    return Unit.INSTANCE;
                }
            case 4:
                File file = (File)obj;
                Target target = CameraDaemon.currentTarget;
                File dir = target != null ? target.dir : null;
                // True only when the daemon is running with no parked watch, recording or
                // auto-recording. In addition, either there is no current target directory, or
                // x0.t_2.v returns false for the card UUIDs taken from the target directory and
                // from the file.
                if (CameraDaemon.running && !CameraDaemon.parkedWatchStarted.get() && !CameraDaemon.recording && !CameraDaemon.autoRecording.get()) {
                    if (dir != null) {
                        String dirPath = dir.getPath();
                        Intrinsics.checkNotNullExpressionValue(dirPath, "getPath(...)");
                        String uuid = StorageCardsKt.cardUuidFromPath(dirPath);
                        String path = file.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                        if (!x0.t_2.v(uuid, StorageCardsKt.cardUuidFromPath(path))) {
                            z = true;
                        }
                    } else {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            case 5:
                System.out.println((Object) (System.currentTimeMillis() + " debug ACC " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 6:
                long longValue = ((Number)obj).longValue();
                SurveillanceRecorder taskRunner = CameraDaemon.taskRunner();
                // Runs the task on the recorder's executor, so invoke returns without waiting for
                // it.
                taskRunner.executor.execute(new TaskRunner(taskRunner, longValue, 0));
                return Unit.INSTANCE;
            case 7:
                System.out.println((Object) (System.currentTimeMillis() + " warn ACC " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 8:
                // Same queue offer as kind 0, but the caller gets the result and nothing is
                // logged.
                return Boolean.valueOf(AlertQueue.offer(CameraDaemon.vehicleAlerts, (String)obj));
            case 9:
                String str2 = (String)obj;
                // Builds key=value. A non-null lookup is passed through x0.l_2.m0 with 80; a null
                // lookup gives, for example, "foo=unset".
                String str3 = e0.f0_2.j(str2);
                StringBuilder sb = new StringBuilder().append(str2).append('=');
                if (str3 != null) {
                    obj = x0.l_2.m0(80, str3);
                } else {
                    obj = "unset";
                }
                return sb.append((String)obj).toString();
            case 10:
                CameraConfig cameraConfig = (CameraConfig)obj;
                // For example, tag front, cameraId 0 and a 1920x1080 preview give "front id=0
                // 1920x1080".
                return cameraConfig.tag + " id=" + cameraConfig.cameraId + " " + cameraConfig.previewWidth + "x" + cameraConfig.previewHeight;
            case 11:
                String entry = (String)obj;
                CameraDaemon.eventLog().append(entry);
                return Unit.INSTANCE;
            case 12:
                Runnable runnable = (Runnable)obj;
                // A daemon thread, so it does not keep the JVM from exiting.
                Thread thread = new Thread(runnable, "camera-log");
                thread.setDaemon(true);
                thread.start();
                return Unit.INSTANCE;
            case 13:
                String str4 = (String)obj;
                // True when either log pattern accepts the line; adbPattern is tried first.
                return Boolean.valueOf(LogFilter.adbPattern.a(str4) || LogFilter.carPattern.a(str4));
            case 14:
                int intValue = ((Number)obj).intValue();
                // A process id counts as alive while /proc/<pid> exists; for example, 1234 checks
                // /proc/1234.
                return Boolean.valueOf(new File("/proc/" + intValue).exists());
            case 15:
                System.out.println((Object) (System.currentTimeMillis() + " warn Camera " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 16:
                System.out.println((Object) (System.currentTimeMillis() + " debug Screen " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 17:
                Display display = (Display)obj;
                int displayId = display.getDisplayId();
                // Android Display state codes: 1 off, 2 on, 3 doze, 4 doze suspended, 6 on
                // suspended. Code 5 and any unknown code print as "state N"; display 0 turned on
                // gives "0 on".
                switch(display.getState()){
                    case 1:
                        valueOf = "off";
                        break;
                    case 2:
                        valueOf = "on";
                        break;
                    case 3:
                        valueOf = "doze";
                        break;
                    case 4:
                        valueOf = "doze suspended";
                        break;
                    case 5:
                    default:
                        valueOf = "state " + display.getState();
                        break;
                    case 6:
                        valueOf = "on suspended";
                        break;
                }
                return displayId + " " + valueOf;
            case 18:
                System.out.println((Object) (System.currentTimeMillis() + " debug Vehicle " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 19:
                String str5 = (String)obj;
                File textFile = new File(str5);
                try {
                    // Lets the checked exception be caught below.
                    if (false) {
                        throw (IOException) null;
                    }
                    // Reads the whole file as UTF-8 and passes the text through x0.l_2.n0.
                    String text = x0.l_2.n0(n0.c_2.v(textFile, Charsets.UTF_8)).toString();
                    // Empty text, a read failure or a SecurityException all return null.
                    if (text.length() > 0) {
                        obj2 = text;
                    }
                } catch (IOException | SecurityException unused) {
                }
                return obj2;
            case 20:
                return LockRegistry.markLocked((String)obj);
            case 21:
                return UsbReaderInfo.describeUsbReader((String)obj);
            case 22:
                File file3 = (File)obj;
                String fileName = file3.getName();
                Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
                // The whole name must match and the check is case-sensitive, so "Font.TTF" fails.
                // A matching name passes only if x0.l_2.D(name, "Emoji", false) is false.
                Pattern compile = Pattern.compile(".*\\.(ttf|otf|ttc)");
                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                if (compile.matcher(fileName).matches()) {
                    String name = file3.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    if (!x0.l_2.D(name, "Emoji", false)) {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            case 23:
                return Boolean.valueOf(((File)obj).isFile());
            case 24:
                System.out.println((Object) (System.currentTimeMillis() + " debug Drive " + (String)obj));
                System.out.flush();
                return Unit.INSTANCE;
            case 25:
                // Mask 12 tests the bits worth 4 and 8: count 5 gives 5 & 12 = 4, so true; count 3
                // gives 0, so false.
                return Boolean.valueOf((((ByteChunk)obj).count & 12) != 0);
            case 26:
                // Null for Object, interfaces and primitive types, as Class.getSuperclass defines.
                return ((Class)obj).getSuperclass();
            case 27:
                return e0.k_2.r(((Class)obj).getDeclaredMethods());
            case 28:
                String str6 = (String)obj;
                // Finds the USB port behind a mount by going from the mount line to the device
                // major and minor, then to the sysfs block path. A failure at any step returns
                // null, and an unreadable /proc/mounts passes null lines on to findMountEntry.
                File mountsFile = new File("/proc/mounts");
                ArrayList mountLines = null;
                try {
                    mountLines = n0.c_2.u(mountsFile);
                } catch (IOException unused2) {
                }
                List list2 = UsbReaderInfo.findMountEntry(str6, mountLines);
                String str7 = list2 != null ? (String)list2.get(0) : null;
                if (str7 != null) {
                    x0.f_2 match = UsbReaderInfo.DEVICE_PATTERN.b(str7);
                    if (match != null) {
                        // Groups 1 and 2 are used as major and minor; for example, 8 and 1 give
                        // /sys/dev/block/8:1.
                        int parseInt = Integer.parseInt((String)((e0.c0_2)match.a()).get(1));
                        int parseInt2 = Integer.parseInt((String)((e0.c0_2)match.a()).get(2));
                        String path2 = UsbReaderInfo.resolvePath(new File("/sys/dev/block/" + parseInt + ":" + parseInt2));
                        if (path2 != null) {
                            List parts = x0.l_2.b0(path2, new char[]{'/'}, 0, 6);
                            // The iterator starts past the end, so the walk runs from the deepest
                            // path part back toward the root.
                            ListIterator listIterator = parts.listIterator(parts.size());
                            // The last path part that names a USB port.
                            while (listIterator.hasPrevious()) {
                                String str8 = (String)listIterator.previous();
                                if (UsbReaderInfo.USB_PORT_PATTERN.e(str8)) {
                                    obj2 = str8;
                                    break;
                                }
                            }
                            return (String)obj2;
                        }
                    }
                }
                return obj2;
            default:
                String str9 = (String)obj;
                // Every kind not listed above: true when /sys/bus/usb/devices/<name> exists.
                return Boolean.valueOf(new File("/sys/bus/usb/devices/" + str9).exists());
        }
    }

    // The power-state sink (kind 3) under the name the AIS log watcher calls it by.
    public final void onPowerState(PowerState state) {
        invoke(state);
    }
}
