/*
 * Runs one of twenty-nine numbered vehicle, camera, shell, daemon and power actions, plus a
 * default, behind a single zero-argument a() call chosen by the mode fixed at construction. The
 * object each mode works on is held in the inherited field c and is cast to the type that mode
 * expects, so mode and object must be paired correctly when the task is built. Modes that only act
 * return d0.g_2.a, and the others return a status, a Boolean, a device handle or a Long. The
 * largest branches set up and tear down the turn-signal listener of a TurnSignalMonitor (modes 0
 * and 1) and decide whether parked recording stays active (mode 26, through
 * resolveRecordingState).
 */
package app.vehicle;

import android.content.Context;
import android.os.Looper;

import app.camera.CameraState;
import app.camera.CameraTask;
import app.camera.FrameBus;
import app.camera.TurnCamera;

import com.brarobex.daemon.CameraDaemon;

import app.device.AppLog;
import app.device.ProcessCpuSampler;

import app.events.SurveillanceSettings;

import app.flags.CameraFlag;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

import app.device2.ShellSession;

import app.storage.CaptureRules;

import app.device2.AdbWatch;
import app.device2.AdbWatchTask;
import app.device2.AppContext;
import system.ChannelGate;
import app.device2.DaemonClient;
import app.vehicle.ElapsedRealtimeClock3;
import app.device2.EventFilter;
import app.device2.ParkedIntent;
import system.ParkedIntentCache;
import app.device2.ParkedPowerSettings;
import system.PowerRails;
import app.device2.ShellExecutor;
import app.device.StateSupplier;

import app.ui.ConnectionBanner;
import app.ui.TaskRunner;

import util.Support;

public final class DispatchTask extends r0.g_2 implements q0.a_2 {
    /**
     * Selects the branch of a(); values 0 to 28 have their own case, and any other value, negative
     * ones included, falls to the ConnectionBanner branch.
     */
    public final int mode;

    /**
     * Serves mode 26. It decides whether parked recording should be active under the current
     * ParkedPowerSettings and returns the validUntilMs of the matching cached ParkedIntent. It
     * returns null when recording is inactive, when the sink update fails or when no cached intent
     * matches. The work runs in three phases locked on eventFilter.queue, with an unlocked refresh
     * between them. The sink lock is taken inside the queue lock, so other code must take these
     * two locks in the same order.
     */
    private final Object resolveRecordingState() {
        boolean z;
        EventFilter eventFilter = (EventFilter) this.c;
        ParkedPowerSettings parkedPowerSettings = (ParkedPowerSettings) eventFilter.source.a();
        synchronized (eventFilter.queue) {
            // Eligible only when the store flag reads true, the settings are enabled, the mode
            // passes the smart/continuous check and the arm passes the off/lock check; any other
            // combination takes the reset branch below.
            z = ((Boolean) eventFilter.store.a()).booleanValue() && parkedPowerSettings.enabled && e0.n_2.w(new String[]{"smart", "continuous"}).contains(parkedPowerSettings.mode) && e0.n_2.w(new String[]{"off", "lock"}).contains(parkedPowerSettings.arm);
            if (z) {
                ParkedPowerSettings parkedPowerSettings2 = eventFilter.current;
                // A settings change while eligible drops active and moves sinceMillis forward to
                // at least the start of the old settings, with Long.MIN_VALUE standing in for a
                // null value in the max. For example, sinceMillis null and started 5000 gives
                // sinceMillis 5000.
                if (parkedPowerSettings2 != null && !parkedPowerSettings2.equals(parkedPowerSettings)) {
                    eventFilter.active = false;
                    Long l = eventFilter.sinceMillis;
                    eventFilter.sinceMillis = Long.valueOf(Math.max(l != null ? l.longValue() : Long.MIN_VALUE, eventFilter.started));
                }
                eventFilter.current = parkedPowerSettings;
                // started records, in elapsed-realtime milliseconds, when the current settings
                // were taken on, and the next settings change uses it as shown above.
                eventFilter.started = ((Number) ElapsedRealtimeClock3.ELAPSED_REALTIME.a()).longValue();
            } else {
                // Not eligible: all filter state is cleared and the sink is told there is no mode
                // or arm, so a later eligible call starts from scratch.
                eventFilter.active = false;
                eventFilter.sinceMillis = null;
                eventFilter.current = null;
                eventFilter.sink.update(null, null);
            }
        }
        if (!z) {
            return null;
        }
        // The intent is fetched outside the queue lock, and both accepts checks below test this
        // same object.
        ParkedIntent parkedIntent = (ParkedIntent) eventFilter.logger.d(parkedPowerSettings);
        synchronized (eventFilter.queue) {
            // z is true only if the filter is idle, sinceMillis was never set and the intent is
            // already accepted; only in that case is the refresh skipped.
            z = !eventFilter.active && eventFilter.sinceMillis == null && eventFilter.accepts(parkedIntent);
        }
        if (!z) {
            // asks the queue for a fresh lock state at most every 15 s
            long jLongValue = ((Number) ElapsedRealtimeClock3.ELAPSED_REALTIME.a()).longValue();
            // untilMillis holds the time of the last refresh, and null means there has been none
            // yet. For example, after a refresh at 10000 a call at 24000 is skipped but one at
            // 25000 refreshes. The refresh runs outside the queue lock.
            Number number = eventFilter.untilMillis;
            if (number == null || jLongValue - number.longValue() >= 15000L) {
                eventFilter.untilMillis = Long.valueOf(jLongValue);
                eventFilter.queue.refresh();
            }
        }
        synchronized (eventFilter.queue) {
            // An accepted intent switches active on before resolveLockMode runs, and that flag is
            // passed to resolveLockMode as its last argument.
            if (!eventFilter.active && eventFilter.accepts(parkedIntent)) {
                eventFilter.active = true;
            }
            String strResolveLockMode = CaptureRules.resolveLockMode(parkedPowerSettings.enabled, parkedPowerSettings.mode, eventFilter.queue.lockState(), parkedPowerSettings.arm, eventFilter.queue.lockAgeMs(), eventFilter.active);
            // A null result leaves active as set above. A result other than smart or continuous
            // turns active off and records the stop time through max, so sinceMillis never moves
            // backwards.
            if (strResolveLockMode != null) {
                eventFilter.active = strResolveLockMode.equals("smart") || strResolveLockMode.equals("continuous");
                if (!eventFilter.active) {
                    Long l2 = eventFilter.sinceMillis;
                    eventFilter.sinceMillis = Long.valueOf(Math.max(l2 != null ? l2.longValue() : Long.MIN_VALUE, eventFilter.queue.nowMs()));
                }
            }
            // Re-reads the store flag and the settings, because either may have changed while the
            // lock was released; any mismatch forces active off for this call.
            if (!((Boolean) eventFilter.store.a()).booleanValue() || !eventFilter.source.a().equals(parkedPowerSettings)) {
                eventFilter.active = false;
            }
            if (eventFilter.active) {
                // A false return from the sink update ends the call with null and leaves active as
                // it is.
                if (!eventFilter.sink.update(parkedPowerSettings.mode, parkedPowerSettings.arm)) {
                    return null;
                }
                ParkedIntentCache parkedIntentCache = eventFilter.sink;
                boolean enabled = parkedPowerSettings.enabled;
                String str = parkedPowerSettings.mode;
                String str2 = parkedPowerSettings.arm;
                Long validUntilMs = null;
                // The cache lock is taken while the queue lock is still held. The intent found for
                // mode, arm and enabled supplies validUntilMs, which stays null if none matches.
                synchronized (parkedIntentCache) {
                    ParkedIntent parkedIntentFind = parkedIntentCache.find(str, str2, enabled);
                    if (parkedIntentFind != null) {
                        validUntilMs = parkedIntentFind.validUntilMs;
                    }
                }
                return validUntilMs;
            }
            // Inactive: the sink is cleared so it holds no mode or arm.
            eventFilter.sink.update(null, null);
            return null;
        }
    }

    /**
     * Each case casts c to its own receiver type, so a wrong mode and object pairing fails with
     * ClassCastException at that cast. All work runs on the calling thread, except mode 10, which
     * starts a thread, and mode 15, which only hands work to a scheduler.
     */
    @Override
    public final Object a() {
        Object objReadLightState;
        boolean z;
        boolean z2;
        int i = this.mode;
        switch (i) {
            case 0: {
                TurnSignalMonitor turnSignalMonitor = (TurnSignalMonitor) this.c;
                // Mode 1 increments the same attempts counter, so the number passed to poll below
                // differs after each teardown.
                int i2 = turnSignalMonitor.attempts + 1;
                turnSignalMonitor.attempts = i2;
                // Every break setup jumps to the common return, and once error is set this branch
                // does nothing at all.
                setup:
                if (turnSignalMonitor.error == null) {
                    if (!turnSignalMonitor.started) {
                        // started is set before any step can fail, so a failed setup is not
                        // retried on later calls; those calls only reach the listener step, which
                        // needs target to be set.
                        turnSignalMonitor.started = true;
                        q0.l_2 mapper = turnSignalMonitor.classLookup;
                        Class cls = (Class) mapper.d("android.hardware.bydauto.light.BYDAutoLightDevice");
                        if (cls == null) {
                            turnSignalMonitor.fail("the light device class is missing");
                            break setup;
                        }
                        Object objApply2;
                        try {
                            // Construction failures are turned into fail messages through
                            // DeviceProbe.describeFailure instead of being thrown to the caller.
                            objApply2 = turnSignalMonitor.factory.create(cls);
                        } catch (ReflectiveOperationException e) {
                            turnSignalMonitor.fail("the light device was " + DeviceProbe.describeFailure(e));
                            break setup;
                        }
                        if (objApply2 == null) {
                            turnSignalMonitor.fail("the light device was not built");
                            break setup;
                        }
                        Method method2;
                        try {
                            method2 = objApply2.getClass().getMethod("getTurnLightFlashState");
                        } catch (NoSuchMethodException e4) {
                            turnSignalMonitor.fail("getTurnLightFlashState is absent");
                            break setup;
                        }
                        // The lamp ID and the lever ID are looked up separately and either may be
                        // null; the lever ID alone decides whether lever reading is attempted
                        // below.
                        Integer numFindFeatureId = BydDeviceProbe.findFeatureId("Light", "LIGHT_TURN_SIGNAL_LIGHT", mapper);
                        Integer numFindFeatureId2 = BydDeviceProbe.findFeatureId("Light", "LIGHT_TURN_SIGNAL_LIGHT_SWITCH_STATE", mapper);
                        ArrayList list = e0.n_2.x(new Integer[]{numFindFeatureId, numFindFeatureId2});
                        int[] iArr = new int[list.size()];
                        Iterator it = list.iterator();
                        int i3 = 0;
                        while (it.hasNext()) {
                            iArr[i3] = ((Number) it.next()).intValue();
                            i3++;
                        }
                        turnSignalMonitor.featureIds = iArr;
                        // An empty array fails setup, because the listener below is registered for
                        // exactly these IDs.
                        if (iArr.length == 0) {
                            turnSignalMonitor.fail("this firmware names neither LIGHT_TURN_SIGNAL_LIGHT nor LIGHT_TURN_SIGNAL_LIGHT_SWITCH_STATE");
                            break setup;
                        }
                        // target and lampMethod are stored before the optional lever lookup, so
                        // reading the lamp does not depend on that lookup.
                        turnSignalMonitor.target = objApply2;
                        turnSignalMonitor.lampMethod = method2;
                        d0.d_2 lazyHolder = AdapterRegistry.LAZY;
                        Integer typeOf;
                        try {
                            // getType must return an Integer; any other result, or a reflective
                            // failure, leaves typeOf null.
                            Object type = objApply2.getClass().getMethod("getType").invoke(objApply2);
                            typeOf = type instanceof Integer ? (Integer) type : null;
                        } catch (ReflectiveOperationException e1) {
                            typeOf = null;
                        }
                        if (typeOf == null) {
                            // falls back to the light device constant
                            try {
                                Class cls2 = (Class) mapper.d("android.hardware.bydauto.BYDAutoConstants");
                                Field declaredField = cls2 != null ? cls2.getDeclaredField("BYDAUTO_DEVICE_LIGHT") : null;
                                // The fallback field must be static and of primitive int type,
                                // which is what makes reading it with a null receiver valid; any
                                // reflective or runtime failure leaves typeOf null.
                                if (declaredField != null && Modifier.isStatic(declaredField.getModifiers()) && r0.h_2.a(declaredField.getType(), Integer.TYPE)) {
                                    declaredField.setAccessible(true);
                                    typeOf = Integer.valueOf(declaredField.getInt(null));
                                } else {
                                    typeOf = null;
                                }
                            } catch (ReflectiveOperationException | RuntimeException e2) {
                                typeOf = null;
                            }
                        }
                        Method leverMethod = null;
                        // The search runs only when both the lever ID and the light type are
                        // known.
                        if (numFindFeatureId2 != null && typeOf != null) {
                            // the lever is read through an int get(int, int) accessor
                            try {
                                w0.l_2 lVarN = w0.n_2.n(objApply2.getClass(), new ValueMapper(13));
                                ValueMapper valueMapper = new ValueMapper(14);
                                w0.r_2 r_2Var = w0.r_2.j;
                                w0.g_2 it2 = new w0.g_2(new w0.i_2(lVarN, valueMapper, r_2Var));
                                Object found;
                                // Walks the candidates in the order the w0 iterator yields them
                                // and keeps the first one named get that returns int and takes two
                                // parameters; continue search drops a candidate as soon as one of
                                // its parameters is not int.
                                search:
                                while (true) {
                                    if (!it2.hasNext()) {
                                        found = null;
                                        break;
                                    }
                                    found = it2.next();
                                    Method candidate = (Method) found;
                                    if (!r0.h_2.a(candidate.getName(), "get") || !r0.h_2.a(candidate.getReturnType(), Integer.TYPE) || candidate.getParameterTypes().length != 2) {
                                        continue;
                                    }
                                    for (Class parameterType : candidate.getParameterTypes()) {
                                        if (!r0.h_2.a(parameterType, Integer.TYPE)) {
                                            continue search;
                                        }
                                    }
                                    break;
                                }
                                leverMethod = (Method) found;
                                if (leverMethod != null) {
                                    leverMethod.setAccessible(true);
                                }
                            } catch (LinkageError | SecurityException e3) {
                                leverMethod = null;
                            }
                        }
                        // The three lever fields are set together or not at all, so a non-null
                        // leverMethod means leverType and leverId are set too.
                        if (numFindFeatureId2 != null && typeOf != null && leverMethod != null) {
                            turnSignalMonitor.leverMethod = leverMethod;
                            turnSignalMonitor.leverType = typeOf;
                            turnSignalMonitor.leverId = numFindFeatureId2;
                        }
                        q0.l_2 mapper2 = turnSignalMonitor.log;
                        // Example: lamp ID 5 with no lever name and no type logs: reading the
                        // indicator: lamp ID 5, lever ID not named, light type unknown, the lever
                        // is not read.
                        mapper2.d("reading the indicator: lamp ID " + (numFindFeatureId != null ? numFindFeatureId : "not named") + ", lever ID " + (numFindFeatureId2 != null ? numFindFeatureId2 : "not named") + ", light type " + (typeOf == null ? "unknown" : typeOf) + (turnSignalMonitor.leverMethod == null ? ", the lever is not read" : ""));
                    }
                    // Registration is retried on each call until it succeeds; once
                    // listenerRegistration exists, a call only marks the monitor ready and polls
                    // again.
                    if (turnSignalMonitor.listenerRegistration == null) {
                        Object obj = turnSignalMonitor.target;
                        if (obj != null) {
                            Method registerMethod;
                            try {
                                Method[] methods = obj.getClass().getMethods();
                                r0.h_2.d(methods, "getMethods(...)");
                                int length = methods.length;
                                int i4 = 0;
                                while (true) {
                                    if (i4 >= length) {
                                        registerMethod = null;
                                        break;
                                    }
                                    Method method3 = methods[i4];
                                    // Only a public method named registerListener that takes an
                                    // interface and an int[] qualifies, and the first match in
                                    // getMethods order is used.
                                    if (r0.h_2.a(method3.getName(), "registerListener") && method3.getParameterTypes().length == 2 && method3.getParameterTypes()[0].isInterface() && r0.h_2.a(method3.getParameterTypes()[1], int[].class)) {
                                        registerMethod = method3;
                                        break;
                                    }
                                    i4++;
                                }
                            } catch (LinkageError e5) {
                                registerMethod = null;
                            }
                            if (registerMethod == null) {
                                turnSignalMonitor.fail("the light device offers no listener for feature IDs");
                            } else {
                                Object[] objArr = new Object[2];
                                Class listenerType = registerMethod.getParameterTypes()[0];
                                // The listener is a dynamic proxy of that interface, and its calls
                                // go to ProxyHandler mode 0 bound to this monitor.
                                Object objNewProxyInstance = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class[]{listenerType}, new ProxyHandler(0, turnSignalMonitor));
                                objArr[0] = objNewProxyInstance;
                                try {
                                    objArr[1] = turnSignalMonitor.featureIds;
                                    registerMethod.invoke(obj, objArr);
                                } catch (ReflectiveOperationException e6) {
                                    turnSignalMonitor.fail("the listener was " + DeviceProbe.describeFailure(e6));
                                    break setup;
                                }
                                r0.h_2.b(objNewProxyInstance);
                                // The target, proxy and interface are kept together so they can be
                                // unregistered later, and ready is set only after registration has
                                // succeeded.
                                turnSignalMonitor.listenerRegistration = new AccessHolder(obj, objNewProxyInstance, listenerType);
                                turnSignalMonitor.ready = true;
                                turnSignalMonitor.poll(i2);
                            }
                        }
                    } else {
                        turnSignalMonitor.ready = true;
                        turnSignalMonitor.poll(i2);
                    }
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            }
            case 1:
                TurnSignalMonitor turnSignalMonitor2 = (TurnSignalMonitor) this.c;
                // Teardown bumps attempts as well, clears ready, unregisters the listener, shuts
                // down the session and resets the lever state, so the next setup starts from
                // UNKNOWN.
                turnSignalMonitor2.attempts++;
                turnSignalMonitor2.ready = false;
                turnSignalMonitor2.unregisterListener();
                TimedRunner timedRunner = turnSignalMonitor2.session;
                if (timedRunner != null) {
                    timedRunner.shutdown();
                }
                turnSignalMonitor2.session = null;
                turnSignalMonitor2.pendingLever = null;
                turnSignalMonitor2.lastLever = TurnSignal.UNKNOWN;
                turnSignalMonitor2.scheduled = false;
                TurnSignal turnSignal = TurnSignal.OFF;
                // The lamp is forced to OFF, and callback.d runs only if the lamp was not OFF
                // already, so repeated teardowns report a single change.
                if (turnSignal != turnSignalMonitor2.lastLamp) {
                    turnSignalMonitor2.lastLamp = turnSignal;
                    turnSignalMonitor2.callback.d(turnSignal);
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            // Modes 2 and 3 run the same status query.
            case 2:
                objReadLightState = ((PowerStatusQuery) this.c).currentStatus();
                return objReadLightState;
            case 3:
                objReadLightState = ((PowerStatusQuery) this.c).currentStatus();
                return objReadLightState;
            case 4:
                objReadLightState = ((VehicleService) this.c).readBatteryVoltage();
                return objReadLightState;
            case 5:
                ((CameraFlag) this.c).getClass();
                // The getClass call above only rejects a null receiver; apart from that, this mode
                // always returns FALSE.
                objReadLightState = Boolean.FALSE;
                return objReadLightState;
            case 6:
                TurnCamera turnCamera = (TurnCamera) this.c;
                // While previewing, a slow-draw report fails the camera with a pause message and
                // leaves the strike count unchanged.
                if (turnCamera.previewing) {
                    turnCamera.fail("Paused so the recording stays smooth. Move the picture to try again", "it drew too slowly");
                    objReadLightState = d0.g_2.a;
                    return objReadLightState;
                }
                // Strikes are counted per slot value, and a new slot resets the count. Example: in
                // a fresh slot the first and second reports step aside and release the turn
                // window, and the third refuses the camera.
                int i5 = turnCamera.stamp;
                int i6 = turnCamera.slot;
                if (i5 != i6) {
                    turnCamera.stamp = i6;
                    turnCamera.counter = 0;
                }
                int i7 = turnCamera.counter + 1;
                turnCamera.counter = i7;
                if (i7 >= 3) {
                    turnCamera.refuse("it drew too slowly 3 times this drive", "Off for this drive because the screen could not keep up");
                } else {
                    if (turnCamera.activeSide != null) {
                        turnCamera.stepAside("it drew too slowly", true);
                    }
                    turnCamera.releaseTurnWindow();
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 7:
                ((FrameBus) this.c).releaseIfIdle();
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 8:
                objReadLightState = ((ShellExecutor) this.c).isOpen();
                return objReadLightState;
            case 9:
                objReadLightState = ((ShellExecutor) this.c).connect();
                return objReadLightState;
            case 10:
                AdbWatch adbWatch = (AdbWatch) this.c;
                adbWatch.getClass();
                // AdbWatchTask runs on a new thread named recorder-return, so this mode returns at
                // once and errors on that thread do not reach the caller.
                new Thread(new AdbWatchTask(adbWatch, 0), "recorder-return").start();
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 11:
                ShellExecutor shellExecutor = (ShellExecutor) this.c;
                // The open session is taken and cleared under the lock, so two callers can never
                // both close the same session; the close itself runs outside the lock, and an
                // IOException is only logged.
                if (!shellExecutor.closed) {
                    ShellSession session;
                    synchronized (shellExecutor.lock) {
                        session = shellExecutor.open;
                        shellExecutor.open = null;
                    }
                    if (session != null) {
                        try {
                            Support.close(session);
                        } catch (IOException e8) {
                            AppLog.debug("Shell", "adb close failed");
                        }
                    }
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 12:
                ((AdbWatch) this.c).cameBack();
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 13:
                ((SurveillanceSettings) this.c).getClass();
                objReadLightState = SurveillanceSettings.getBatteryLimit();
                return objReadLightState;
            case 14:
                CameraDaemon cameraDaemon = (CameraDaemon) this.c;
                CameraDaemon cameraDaemon2 = CameraDaemon.INSTANCE;
                cameraDaemon.getClass();
                // Both this mode and mode 13 call static methods, so the receiver only has to be
                // non-null.
                objReadLightState = CameraDaemon.currentStatus();
                return objReadLightState;
            case 15:
                TurnCamera turnCamera2 = (TurnCamera) this.c;
                if (turnCamera2.phase == CameraState.SHOWING) {
                    // Work is queued only while the phase is SHOWING; in any other phase nothing
                    // is scheduled.
                    turnCamera2.scheduler.schedule(0L, new CameraTask(turnCamera2, 2));
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 16:
                CameraDaemon cameraDaemon3 = (CameraDaemon) this.c;
                CameraDaemon cameraDaemon4 = CameraDaemon.INSTANCE;
                cameraDaemon3.getClass();
                objReadLightState = CameraDaemon.frontPackage();
                return objReadLightState;
            case 17:
                objReadLightState = ((ProcessCpuSampler) this.c).sample();
                return objReadLightState;
            case 18: {
                ((PowerRails) this.c).getClass();
                Object powerDevice = null;
                // Returns null without opening anything when PowerRails is not supported or no
                // Context is available, and in that case powerDeviceMissing is left unchanged.
                if (PowerRails.isSupported()) {
                    // Looper.prepare runs only when this thread has no Looper yet, because
                    // preparing a thread twice throws.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Context context = AppContext.current();
                    if (context != null) {
                        powerDevice = PowerRails.openDevice(context, "android.hardware.bydauto.power.BYDAutoPowerDevice");
                        // reports once when the device goes missing and once when it is back
                        if (powerDevice == null && !PowerRails.powerDeviceMissing) {
                            String s = Support.timestamped(System.currentTimeMillis(), " warn Rails no power device, MCU wake is unavailable");
                            System.out.println(s);
                            System.out.flush();
                        }
                        if (powerDevice != null && PowerRails.powerDeviceMissing) {
                            String s = Support.timestamped(System.currentTimeMillis(), " debug Rails power device is available");
                            System.out.println(s);
                            System.out.flush();
                        }
                        // Storing the outcome of this call is what lets the next call log only
                        // when the outcome changes.
                        PowerRails.powerDeviceMissing = powerDevice == null;
                    }
                }
                objReadLightState = powerDevice;
                return objReadLightState;
            }
            case 19: {
                ((PowerRails) this.c).getClass();
                Object cameraDevice = null;
                if (PowerRails.isSupported()) {
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    Context context = AppContext.current();
                    if (context != null) {
                        String[] names = BydDeviceProbe.deviceClassNames;
                        // Tries the first two names in deviceClassNames in order and keeps the
                        // first device that opens, so that array needs at least two entries.
                        for (int i8 = 0; i8 < 2; i8++) {
                            cameraDevice = PowerRails.openDevice(context, names[i8]);
                            if (cameraDevice != null) {
                                break;
                            }
                        }
                        // reports once when the device goes missing and once when it is back
                        if (cameraDevice == null && !PowerRails.cameraDeviceMissing) {
                            String s = Support.timestamped(System.currentTimeMillis(), " warn Rails no special device, camera rail votes will not land");
                            System.out.println(s);
                            System.out.flush();
                        }
                        if (cameraDevice != null && PowerRails.cameraDeviceMissing) {
                            String s = Support.timestamped(System.currentTimeMillis(), " debug Rails camera power device is available");
                            System.out.println(s);
                            System.out.flush();
                        }
                        // Tracked apart from powerDeviceMissing, so each device logs its own
                        // changes.
                        PowerRails.cameraDeviceMissing = cameraDevice == null;
                    }
                }
                objReadLightState = cameraDevice;
                return objReadLightState;
            }
            case 20:
                DaemonClient daemonClient = (DaemonClient) this.c;
                daemonClient.getClass();
                // Returns the reply to the status command exactly as sendCommand gives it.
                objReadLightState = DaemonClient.sendCommand(daemonClient, "status");
                return objReadLightState;
            case 21:
                DaemonClient daemonClient2 = (DaemonClient) this.c;
                daemonClient2.getClass();
                // Modes 21 and 25 both send shutdown and reduce the reply to the Boolean from
                // isOk.
                objReadLightState = Boolean.valueOf(DaemonClient.isOk(DaemonClient.sendCommand(daemonClient2, "shutdown")));
                return objReadLightState;
            case 22:
                ChannelGate channelGate = (ChannelGate) this.c;
                // The key is read and claimed under the gate's monitor, so no other synchronized
                // gate call can change it in between; a null key gives false.
                synchronized (channelGate) {
                    String strCurrentKey = channelGate.currentKey();
                    z = strCurrentKey != null && channelGate.claim(strCurrentKey);
                }
                objReadLightState = Boolean.valueOf(z);
                return objReadLightState;
            case 23:
                objReadLightState = ((ChannelGate) this.c).release();
                return objReadLightState;
            case 24:
                ChannelGate channelGate2 = (ChannelGate) this.c;
                synchronized (channelGate2) {
                    String strCurrentKey2 = channelGate2.currentKey();
                    // Works like mode 22, except that check with StateSupplier 15 must also pass
                    // before the claim; any failing step gives false.
                    z2 = (strCurrentKey2 == null || !channelGate2.check(new StateSupplier(15), true)) ? false : channelGate2.claim(strCurrentKey2);
                }
                objReadLightState = Boolean.valueOf(z2);
                return objReadLightState;
            case 25:
                DaemonClient daemonClient3 = (DaemonClient) this.c;
                daemonClient3.getClass();
                objReadLightState = Boolean.valueOf(DaemonClient.isOk(DaemonClient.sendCommand(daemonClient3, "shutdown")));
                return objReadLightState;
            case 26:
                objReadLightState = resolveRecordingState();
                return objReadLightState;
            case 27:
                PowerRails powerRails = (PowerRails) this.c;
                // The lock is the PowerRails instance, while the fields it reads are static;
                // applyRails(false) runs only when the guard is available and the rails are not
                // held.
                synchronized (powerRails) {
                    if (PowerRails.guard.isAvailable() && !PowerRails.railsHeld) {
                        PowerRails.applyRails(false);
                    }
                }
                objReadLightState = d0.g_2.a;
                return objReadLightState;
            case 28:
                objReadLightState = ((VehicleService) this.c).readStatus();
                return objReadLightState;
            default:
                // Every mode not matched above lands here and posts a TaskRunner for the banner to
                // its onAction.
                ConnectionBanner connectionBanner = (ConnectionBanner) this.c;
                connectionBanner.onAction.post(new TaskRunner(connectionBanner, 0));
                objReadLightState = d0.g_2.a;
                return objReadLightState;
        }
    }

    /**
     * The first seven arguments go to the superclass unchanged, and i4 becomes mode, which must
     * suit the type of obj.
     */
    public DispatchTask(int i, Object obj, Class cls, String str, String str2, int i2, int i3, int i4) {
        super(i, obj, cls, str, str2, i2, i3);
        this.mode = i4;
    }

    /** The package in front as the frontPackage reference (mode 16) reads it; AccessHolder's camera-view tracker asks it. */
    public final String resumedPackage() {
        // Any mode whose result is neither a String nor null makes this cast throw
        // ClassCastException.
        return (String) a();
    }
}
