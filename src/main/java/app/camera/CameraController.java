/*
 * Drives one of several car camera back ends onto a frame surface and tears it down again.
 * switchCamera picks a path from the config, tried in order: a test task, the rear camera handle,
 * the external DiLink5Camera singleton, the panoramic session with its optional state monitor, or
 * a physical camera object reached through reflection. Each path records what it opened in fields.
 * closeCamera reads those same fields to undo whichever path is live, and the query methods report
 * readiness from them. onTimerTick polls the panoramic monitor and resets the probe counters that
 * runProbeStep uses to escalate recovery of a panoramic session.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Surface;

import app.core.CameraGuard;
import app.dispatch.LambdaAdapter;
import app.text.Strings;
import app.vehicle.DaemonCallback;
import app.vehicle.DiagnosticTask;
import app.vehicle.ProbeSupplier;
import com.brarobex.camera.DiLink5Camera;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class CameraController {
    /**
     * Supplies a Boolean that decides whether the event callback is installed after a physical
     * preview starts.
     */
    public final Function0 foregroundProvider;
    /**
     * Supplies the Class of the physical camera, or null; closeCamera and switchCamera both fail
     * on null.
     */
    public final Function0 cameraClassProvider;
    /**
     * Rear camera handle; every non-rear switch and every close first require its close() to
     * succeed.
     */
    public final CameraHandle rearCamera;
    public final CameraGuard guard;
    /**
     * Panoramic session opened by the APA back end; while non-null, isPreviewReady is false and
     * closeCamera takes its panoramic branch.
     */
    public PanoramicCamera panoramicSession;

    /**
     * Suppresses repeated close-failure logs; only a successful physical close clears it.
     */
    public boolean closeReported;
    /**
     * Cleared by both closeCamera and switchCamera; while set, isPreviewReady reports false.
     */
    public boolean blocked;
    /**
     * Set when a physical camera refuses startPreview, and cleared at the start of every switch.
     */
    public boolean previewRefused;

    /**
     * Physical camera object created in switchCamera; it is kept after a failed close so that a
     * later closeCamera can retry.
     */
    public Object cameraDevice;
    /**
     * Frame bus of the APA back end; closeCamera disables it and onTimerTick toggles it.
     */
    public FrameBus cameraInput;
    /**
     * Task started for the TEST back end; it is the app.camera DiagnosticTask, not the app.vehicle
     * one used in runProbeStep.
     */
    public app.camera.DiagnosticTask testPreview;
    /**
     * Counters reused by runProbeStep: frameCount holds the attempt count and totalMillis the
     * elapsedRealtime deadline; onTimerTick zeroes both when its timestamp changes.
     */
    public FrameTiming probeState;

    /**
     * Result of opening DiLink5Camera; closeCamera closes that singleton only while this is true.
     */
    public boolean externalCameraActive;
    /**
     * Panoramic state monitor, created only for the APA layout.
     */
    public PanoramaSubscription stateMonitor;
    /**
     * True once CameraEvents.watch accepted the device, so closeCamera knows to clear the event
     * callback.
     */
    public boolean previewCallbackActive;
    /**
     * Set before startPreview is attempted, so a failed start still makes closeCamera call
     * stopPreview.
     */
    public boolean previewing;

    /** The session back end, when the camera streams through one; the daemon rests it in P. */
    public StreamSession session;
    /** Set while the daemon has rested the stream in P with the camera left open. */
    public boolean resting;

    /**
     * Fills only the providers, the rear handle, the guard and a fresh probe state; every back-end
     * field starts null or false.
     */
    public CameraController() {
        ProbeSupplier probeSupplier = new ProbeSupplier(21);
        ProbeSupplier probeSupplier2 = new ProbeSupplier(22);
        this.foregroundProvider = probeSupplier;
        this.cameraClassProvider = probeSupplier2;
        this.rearCamera = new CameraHandle();
        this.guard = new CameraGuard(18);
        this.probeState = new FrameTiming();
    }

    /**
     * Calls a method declared on cls itself, so inherited ones are not found. With a null pair the
     * call takes no argument; otherwise pair's first is the parameter type and its second the
     * value. Any failure is logged as a warning naming the method and exception class, and yields
     * null. A void method also returns null, so callers that compare with Boolean.TRUE treat both
     * cases as a refusal.
     */
    public static Object invokeReflective(Class cls, Object obj, String methodName, Pair pair) {
        try {
            if (pair == null) {
                Method m = cls.getDeclaredMethod(methodName, (Class<?>[]) new Class[0]);
                m.setAccessible(true);
                return m.invoke(obj, new Object[0]);
            }
            Method m2 = cls.getDeclaredMethod(methodName, (Class) pair.getFirst());
            m2.setAccessible(true);
            return m2.invoke(obj, pair.getSecond());
        } catch (Throwable t) {
            String messageLine = methodName + " failed: " + t.getClass().getSimpleName();
            String formatLog = Strings.formatLog(System.currentTimeMillis(), " warn Camera ", messageLine);
            System.out.println(formatLog);
            System.out.flush();
            return null;
        }
    }

    public static void logError(String message) {
        String formatLog = Strings.formatLog(System.currentTimeMillis(), " error Camera ", message);
        System.out.println(formatLog);
        System.out.flush();
    }

    /**
     * Undoes whichever back end is live and reports whether it is fully closed. The rear handle
     * must close first, or nothing else is touched. With no panoramic session or monitor, it
     * closes the external camera if that is active, and otherwise tears down the physical device.
     * When a session or monitor exists, it takes the panoramic branch below.
     */
    public final boolean closeCamera() {
        this.blocked = false;
        this.guard.getClass();
        if (this.rearCamera.close()) {
            if (this.panoramicSession == null && this.stateMonitor == null) {
                if (this.externalCameraActive) {
                    DiLink5Camera.INSTANCE.close();
                    this.externalCameraActive = false;
                    return true;
                }
                // No physical device means nothing is left to close, which counts as success.
                Object obj = this.cameraDevice;
                if (obj == null) {
                    return true;
                }
                Class cClazz = (Class) this.cameraClassProvider.invoke();
                // Without the class the device cannot be reached, so the failure is reported and
                // the device is kept for a retry.
                if (cClazz == null) {
                    reportCloseFailure();
                    return false;
                }
                // Clearing the event callback is best effort: a missing setter or any throw is
                // ignored, and the flag is cleared anyway.
                if (this.previewCallbackActive) {
                    try {
                        Method m = CameraEvents.findSetEventCallback(cClazz);
                        if (m != null) {
                            m.setAccessible(true);
                            m.invoke(obj, (Object) null);
                        }
                    } catch (Throwable ignored) {
                    }
                    this.previewCallbackActive = false;
                }
                // Preview callback and preview are stopped before close; unlike close, their
                // failures only log a warning.
                invokeReflective(cClazz, obj, "disablePreviewCallback", new Pair(Integer.TYPE, 0));
                if (this.previewing) {
                    invokeReflective(cClazz, obj, "stopPreview", (Pair) null);
                }
                // Only a failing close keeps cameraDevice and returns false; the three catches
                // differ only in the kind of exception.
                try {
                    Method m2 = cClazz.getDeclaredMethod("close", new Class[0]);
                    m2.setAccessible(true);
                    m2.invoke(obj, new Object[0]);
                } catch (ReflectiveOperationException e) {
                    reportCloseFailure();
                    return false;
                } catch (RuntimeException e) {
                    reportCloseFailure();
                    return false;
                } catch (LinkageError e) {
                    reportCloseFailure();
                    return false;
                }
                // Clearing closeReported lets the next close failure log again.
                this.cameraDevice = null;
                this.previewing = false;
                this.closeReported = false;
                return true;
            }
            // Panoramic branch: frames are disabled and the monitor is stopped and dropped even if
            // the session then refuses to detach.
            FrameBus frameBus = this.cameraInput;
            if (frameBus != null) {
                frameBus.setEnabled(false);
            }
            PanoramaSubscription monitor = this.stateMonitor;
            if (monitor != null) {
                monitor.stop();
            }
            this.stateMonitor = null;
            PanoramicCamera session = this.panoramicSession;
            // A session that will not detach stays in place with its frame bus, and false is
            // returned so that a later close can try again.
            if (session == null || session.detach()) {
                this.panoramicSession = null;
                this.cameraInput = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the close failure once, then stays quiet until a successful physical close clears the
     * flag.
     */
    public final void reportCloseFailure() {
        if (!this.closeReported) {
            String formatLine = Strings.formatLine(System.currentTimeMillis(), " error Camera The camera could not close");
            System.out.println(formatLine);
            System.out.flush();
        }
        this.closeReported = true;
    }

    /**
     * True only for the physical back end with a started preview; any other back end, a missing
     * device or the blocked flag gives false.
     */
    public final boolean isPreviewReady() {
        if (this.blocked) {
            return false;
        }
        if (this.testPreview != null) {
            this.guard.getClass();
        }
        return (this.cameraDevice == null || !this.previewing || this.externalCameraActive || this.panoramicSession != null || this.stateMonitor != null) ? false : true;
    }

    /** True while some back end delivers frames and the stream is not resting. */
    public final boolean isStreaming() {
        // Checked first, so even an open session or a physical preview counts as not streaming
        // while resting.
        if (this.resting) {
            return false;
        }
        return this.session != null || (this.cameraDevice != null && this.previewing) || this.rearCamera.previewing
                || this.externalCameraActive || this.panoramicSession != null;
    }

    /**
     * Returns the monitor's alive flag, or false with no monitor; onTimerTick disables the APA
     * frame bus while it is true.
     */
    public final boolean isPanoramicPaused() {
        PanoramaSubscription monitor = this.stateMonitor;
        if (monitor != null) {
            return monitor.alive;
        }
        return false;
    }

    /**
     * Runs the periodic work in this order: polls the panoramic monitor, syncs the frame bus with
     * its state, then resets the probe escalation when a new timestamp arrives.
     */
    public final void onTimerTick(long timestamp) {
        PanoramaSubscription monitor = this.stateMonitor;
        if (monitor != null) {
            synchronized (monitor) {
                if (monitor.ready) {
                    long now = ((Number) monitor.clock.invoke()).longValue();
                    // Long.MIN_VALUE marks a monitor that was never polled, so its first ready
                    // tick polls; with a last poll at 5000, the next poll waits until now reaches
                    // 6000.
                    long lastPoll = monitor.lastCheck;
                    // Poll the native state at most once per second
                    if (lastPoll == Long.MIN_VALUE || now - lastPoll >= 1000L) {
                        monitor.lastCheck = now;
                        Boolean state = (Boolean) monitor.enabledCheck.invoke();
                        // TRUE runs the callback and marks the monitor alive; the full-mode flag
                        // is cleared only when sendMode(2) succeeds, so a failed send is retried
                        // on the next poll.
                        if (Intrinsics.areEqual(state, Boolean.TRUE)) {
                            monitor.callback.invoke();
                            monitor.alive = true;
                            if (monitor.fullMode && monitor.sendMode(2)) {
                                monitor.fullMode = false;
                            }
                        } else if (Intrinsics.areEqual(state, Boolean.FALSE)) {
                            if (monitor.alive && monitor.sendMode(7)) {
                                monitor.alive = false;
                            }
                        } else if (state != null) {
                            throw new NoWhenBranchMatchedException();
                        }
                        long lastCommand;
                        // While still not alive, sendMode(7) is tried only when coordinates are
                        // present, no update was ever recorded, or the last update is at least 10
                        // s old (update at 5000, now 15000). Only if that send fails is the
                        // callback run and alive set.
                        if (!monitor.alive && ((monitor.hasCoordinates || (lastCommand = monitor.lastUpdate) == Long.MIN_VALUE || now - lastCommand >= 10000L) && !monitor.sendMode(7))) {
                            monitor.callback.invoke();
                            monitor.alive = true;
                        }
                    }
                }
            }
        }
        FrameBus frameBus = this.cameraInput;
        if (frameBus != null) {
            frameBus.setEnabled(!isPanoramicPaused());
        }
        // A changed timestamp restarts runProbeStep's escalation at its first step. It also stops
        // the panoramic preview callback, unless the session is stopping or has no camera object.
        if (timestamp != this.probeState.lastFrameMillis) {
            this.probeState.lastFrameMillis = timestamp;
            this.probeState.frameCount = 0;
            this.probeState.totalMillis = 0L;
            PanoramicCamera pc = this.panoramicSession;
            if (pc != null) {
                synchronized (pc.lock) {
                    if (!pc.stopping) {
                        Object camObj = pc.cameraObject;
                        if (camObj != null) {
                            pc.stopPreviewCallback(camObj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the back end chosen by config on frameBus's surface and returns whether frames should
     * now flow; flags left by a previous attempt are reset first.
     */
    public final boolean switchCamera(CameraConfig config, int userId, FrameBus frameBus, String name) {
        Object aisRet;
        this.previewRefused = false;
        this.blocked = false;
        this.testPreview = null;
        Surface surface = frameBus.frameSurface;
        if (surface == null) {
            logError("The camera input is unavailable");
            return false;
        }
        // The TEST back end runs its diagnostic task at once and always returns false.
        if (config.backend == BackendType.TEST) {
            app.camera.DiagnosticTask testPreviewTask = new app.camera.DiagnosticTask(this, surface, userId, config, frameBus);
            this.testPreview = testPreviewTask;
            testPreviewTask.invoke();
            return false;
        }
        // The rear layout uses the prepared rear handle and does not close the other back ends; it
        // fails while the handle is closing or lacks its class or camera.
        if (config.layout == CameraView.REAR) {
            CameraHandle cameraHandle = this.rearCamera;
            cameraHandle.getClass();
            if (cameraHandle.closing) {
                return false;
            }
            try {
                Class ce = cameraHandle.cameraClass;
                if (ce == null || cameraHandle.camera == null) {
                    return false;
                }
                // NORMAL level calls the public one-argument addPreviewSurface; other levels call
                // the declared (Surface, int) variant with 0.
                if (cameraHandle.apiLevel == BackendType.NORMAL) {
                    Method m = ce.getMethod("addPreviewSurface", Surface.class);
                    aisRet = m.invoke(cameraHandle.camera, surface);
                } else {
                    Method m2 = ce.getDeclaredMethod("addPreviewSurface", Surface.class, Integer.TYPE);
                    m2.setAccessible(true);
                    aisRet = m2.invoke(cameraHandle.camera, new Object[]{surface, 0});
                }
                // Only an explicit FALSE counts as a rejection, both here and for startPreview; a
                // null result passes.
                if (Intrinsics.areEqual(aisRet, Boolean.FALSE)) {
                    cameraHandle.fail("The rear camera surface was rejected");
                    return false;
                }
                cameraHandle.previewing = true;
                if (!Intrinsics.areEqual(cameraHandle.callReflective("startPreview"), Boolean.FALSE)) {
                    return true;
                }
                cameraHandle.fail("The rear camera preview could not start");
                return false;
            } catch (ReflectiveOperationException e) {
                cameraHandle.fail("The rear camera preview API failed");
                return false;
            } catch (RuntimeException e) {
                cameraHandle.fail("The rear camera preview could not start");
                return false;
            }
        }
        // Every other back end first needs the rear handle closed.
        if (!this.rearCamera.close()) {
            return false;
        }
        // AIS: the result of opening DiLink5Camera is both recorded and returned.
        if (config.backend == BackendType.AIS) {
            boolean openCamera = DiLink5Camera.INSTANCE.open(surface, userId, name, config.aisCameraIds);
            this.externalCameraActive = openCamera;
            return openCamera;
        }
        // APA requires the SurfaceTexture, claims the frame bus and installs a fresh probe state,
        // so runProbeStep escalates from its first step.
        if (config.backend == BackendType.APA) {
            SurfaceTexture texture = frameBus.surfaceTexture;
            if (texture == null) {
                logError("The DiLink 4 camera input is unavailable");
                return false;
            }
            this.cameraInput = frameBus;
            this.probeState = new FrameTiming();
            // The APA layout also needs the state monitor started; a false result or a
            // RuntimeException from start closes everything and fails.
            if (config.layout == CameraView.APA) {
                PanoramaSubscription stateMonitor = new PanoramaSubscription(new ClearFrameTask(frameBus, 0));
                this.stateMonitor = stateMonitor;
                boolean started = false;
                try {
                    started = stateMonitor.start();
                } catch (RuntimeException ignored) {
                }
                if (!started) {
                    closeCamera();
                    logError("The DiLink 4 panoramic output could not be selected");
                    return false;
                }
            }
            boolean cameraOpened = false;
            PanoramicCamera session = new PanoramicCamera();
            this.panoramicSession = session;
            int cameraId = config.cameraId;
            int rotation = config.rotation;
            // Callback bound to frameBus.postCapture; it is handed to the callback install and, on
            // newer systems, used to post the attach task.
            DaemonCallback frameCallback = new DaemonCallback(1, frameBus, FrameBus.class, "postCapture", "postCapture(Lkotlin/jvm/functions/Function0;)Z", 0, 0, 2);
            boolean mirrorFlag = config.mirroredFlag;
            // Under the session lock, the camera opens only if detach() succeeds on the fresh
            // session. The object comes from the int constructor of the class that the session's
            // handler supplies, and it is stored with the rotation and texture before open is
            // called.
            synchronized (session.lock) {
                if (session.detach()) {
                    try {
                        Class cls = (Class) session.handler.invoke();
                        Constructor declaredConstructor = cls.getDeclaredConstructor(Integer.TYPE);
                        declaredConstructor.setAccessible(true);
                        Object newInstance = declaredConstructor.newInstance(Integer.valueOf(cameraId));
                        session.cameraObject = newInstance;
                        session.previewFlags = rotation;
                        session.previewTexture = texture;
                        // open must return exactly TRUE; a refusal records a failure and leaves
                        // cameraOpened false.
                        if (!Intrinsics.areEqual(PanoramicCamera.invokeMethod(newInstance, "open", (Integer) null), Boolean.TRUE)) {
                            session.fail("The panoramic camera refused to open");
                        } else if (session.sdkVersion < 32) {
                            session.installPreviewCallback(newInstance, frameCallback, true, true);
                            cameraOpened = true;
                        } else {
                            // Newer systems attach the preview texture on the capture thread
                            PreviewAttachTask addPreviewTexture = new PreviewAttachTask(session, newInstance, mirrorFlag, frameCallback);
                            if (!((Boolean) frameCallback.apply2(addPreviewTexture)).booleanValue()) {
                                session.fail("The camera capture thread stopped");
                            } else {
                                cameraOpened = true;
                            }
                        }
                    } catch (ReflectiveOperationException e) {
                        session.fail("The panoramic camera API is unavailable");
                    } catch (RuntimeException e) {
                        session.fail("The panoramic camera could not start");
                    }
                }
            }
            // Any path that left cameraOpened false, including a failed detach, ends by closing
            // the partial setup.
            if (cameraOpened) {
                return true;
            }
            closeCamera();
            return false;
        }
        int cameraId = config.cameraId;
        // Default physical back end; a missing class returns false before any state is set.
        Class physicalClass = (Class) this.cameraClassProvider.invoke();
        if (physicalClass == null) {
            logError("the car's camera library is not on this firmware");
            return false;
        }
        try {
            // The device is stored before open, so each failure below can close it through
            // closeCamera.
            Object createCamera = LensDefaults.createCamera(physicalClass, cameraId);
            this.cameraDevice = createCamera;
            Object openRet = invokeReflective(physicalClass, createCamera, "open", (Pair) null);
            // invokeReflective returns null on failure, so anything but TRUE counts as a refusal.
            if (!Intrinsics.areEqual(openRet, Boolean.TRUE)) {
                closeCamera();
                logError("camera " + cameraId + " refused to open");
                return false;
            }
            // The surface goes through the declared (Surface, int) variant with 0 and must return
            // exactly TRUE.
            Method m3 = physicalClass.getDeclaredMethod("addPreviewSurface", Surface.class, Integer.TYPE);
            m3.setAccessible(true);
            Object surfaceRet = m3.invoke(this.cameraDevice, new Object[]{surface, 0});
            if (!Intrinsics.areEqual(surfaceRet, Boolean.TRUE)) {
                closeCamera();
                logError("camera " + cameraId + " refused its preview surface");
                return false;
            }
            this.previewing = true;
            Object startRet = invokeReflective(physicalClass, this.cameraDevice, "startPreview", (Pair) null);
            if (!Intrinsics.areEqual(startRet, Boolean.TRUE)) {
                // previewRefused stays set after the close that follows, until the next switch.
                this.previewRefused = true;
                closeCamera();
                logError("camera " + cameraId + " refused to start preview");
                return false;
            }
            // Event watching is optional: it runs only when foregroundProvider yields true, and if
            // it fails the preview keeps running and true is still returned.
            if (((Boolean) this.foregroundProvider.invoke()).booleanValue() && CameraEvents.watch(physicalClass, this.cameraDevice)) {
                this.previewCallbackActive = true;
            }
            return true;
        } catch (Throwable t) {
            closeCamera();
            logError("camera " + cameraId + " failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * Advances recovery of the panoramic session by one step and reports whether that step was
     * carried out; without a session or frame bus it does nothing.
     */
    public final boolean runProbeStep() {
        PanoramicCamera session = this.panoramicSession;
        if (session == null) {
            return false;
        }
        FrameBus frameBus = this.cameraInput;
        if (frameBus == null) {
            return false;
        }
        FrameTiming state = this.probeState;
        long now = SystemClock.elapsedRealtime();
        CameraBindStep step;
        // Escalate from probing to rebinding to reopening on successive attempts
        if (now < state.totalMillis) {
            // Before the deadline the step is WAIT. For example, attempts at 10000 give PROBE
            // (deadline 11750), 11000 gives WAIT, 12000 gives REBIND (deadline 13750) and 14000
            // gives REOPEN. REOPEN sets no deadline, so it repeats until onTimerTick or a new APA
            // switch resets the counters.
            step = CameraBindStep.WAIT;
        } else {
            int n = state.frameCount;
            state.frameCount = n + 1;
            if (n == 0) {
                step = CameraBindStep.PROBE;
                state.totalMillis = now + 1750;
            } else if (n == 1) {
                step = CameraBindStep.REBIND;
                state.totalMillis = now + 1750;
            } else {
                step = CameraBindStep.REOPEN;
            }
        }
        // Branches follow the declaration order of CameraBindStep's constants, so reordering that
        // enum changes which branch each step takes.
        switch (step.ordinal()) {
            case 0:
                boolean reopened = false;
                DaemonCallback frameCallback = new DaemonCallback(1, frameBus, FrameBus.class, "postCapture", "postCapture(Lkotlin/jvm/functions/Function0;)Z", 0, 0, 3);
                // Branch 0 restarts the preview callback under the session lock, and gives up if
                // the session is stopping or has no camera object.
                synchronized (session.lock) {
                    if (session.stopping) {
                        return false;
                    }
                    Object camObj = session.cameraObject;
                    if (camObj == null) {
                        return false;
                    }
                    boolean noTexture = false;
                    try {
                        session.stopPreviewCallback(camObj);
                        // noTexture becomes true when the preview is reported as not running or no
                        // texture is attached; it is passed with !textureAttached to the
                        // reinstall.
                        Boolean previewRunning = PanoramicCamera.isPreviewRunning(camObj);
                        Boolean bool = Boolean.FALSE;
                        noTexture = Intrinsics.areEqual(previewRunning, bool);
                        if (noTexture) {
                            session.previewStarted = false;
                        }
                        if (!session.textureAttached) {
                            noTexture = true;
                        }
                        session.installPreviewCallback(camObj, frameCallback, !session.textureAttached, noTexture);
                        reopened = true;
                    } catch (ReflectiveOperationException e) {
                        return false;
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
                return reopened;
            case 1:
                // Branch 1 queues a task on the frame bus, built from a detachTexture callback on
                // the session and an adapter over the session and frame bus; the result is whether
                // the queue accepted it.
                DaemonCallback detachCheckCallback = new DaemonCallback(1, session, PanoramicCamera.class, "detachTexture", "detachTexture(Landroid/graphics/SurfaceTexture;)Z", 0, 0, 4);
                LambdaAdapter tb = new LambdaAdapter(session, frameBus, 4);
                DiagnosticTask task = new DiagnosticTask(frameBus, detachCheckCallback, tb, 2);
                return frameBus.enqueue(task);
            // The remaining branches do no work: one reports success, the other failure.
            case 2:
                return true;
            case 3:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
