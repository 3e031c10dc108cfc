/*
 * Controls a camera object that is known only at run time, calling its methods by name through
 * reflection. attachTexture registers previewTexture and then starts the preview;
 * installPreviewCallback routes preview callbacks to a dynamic proxy and enables them. Both pass
 * previewFlags as the int argument of every texture and callback call. The flags textureAttached
 * and previewStarted and the previewCallbackProxy reference record what was set up. detach tears
 * these down, callback first and camera handle last, and leaves flags set for steps that fail so a
 * later detach can retry. Warnings raised through reportDetachFailure appear once per label until
 * a detach succeeds.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.os.Build;

import app.call.Mapper;
import app.call.Supplier;
import app.functions.Intrinsics;
import app.strike.ListBuilder;
import app.vehicle.ProbeSupplier;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives a panoramic camera object through reflection: attaches a preview
 * texture and a preview callback, starts the preview, and detaches them again.
 * Detaching runs under one lock.
 */
public final class PanoramicCamera {
    /**
     * Held for the whole of detach, so two detaches never interleave.
     */
    public final Object lock = new Object();
    /**
     * Labels of teardown steps already warned about; cleared only after a detach fully succeeds.
     */
    public final HashSet failedFeatures = new HashSet();

    /**
     * Camera being driven; null means detach has nothing to do.
     */
    public volatile Object cameraObject;

    /**
     * Non-null while a callback proxy counts as registered; stopPreviewCallback returns at once
     * when it is null.
     */
    public volatile Object previewCallbackProxy;

    /**
     * Set at the start of a detach that has a camera, and cleared only when the handle closes, so
     * it stays true after a failed detach.
     */
    public volatile boolean stopping;

    public SurfaceTexture previewTexture;

    public final Supplier handler;

    public final int sdkVersion;

    /**
     * Passed as the int argument to the texture methods and to enabling and disabling the preview
     * callback.
     */
    public int previewFlags;

    /**
     * Set right after addTexture succeeds and before setTexture, so detach still removes a texture
     * whose routing was rejected.
     */
    public boolean textureAttached;

    /**
     * Stops a rejected callback stop from being warned about again until the callback counts as
     * stopped or the handle closes.
     */
    public boolean callbackStopFailed;

    /**
     * Lets startPreview act only once, and tells detach whether a preview must be closed.
     */
    public boolean previewStarted;

    public PanoramicCamera() {
        Supplier supplier = new ProbeSupplier(19);
        int sdkInt = Build.VERSION.SDK_INT;
        this.handler = supplier;
        this.sdkVersion = sdkInt;
    }

    /**
     * Calls a no-argument method when intArg is null, otherwise a method taking one int; the
     * method's return value comes back boxed, or null for void.
     */
    public static Object invokeMethod(Object target, String name, Integer intArg) {
        try {
            Method method;
            if (intArg == null) {
                method = findMethod(target, name);
                return method.invoke(target);
            }
            method = findMethod(target, name, new Class[]{Integer.TYPE});
            return method.invoke(target, new Object[]{intArg});
        } catch (Throwable thrown) {
            // Reflective failures are passed on unchanged, without being declared.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Searches only the methods declared on the target's own class, so inherited methods are not
     * found; setAccessible lets private ones be called.
     */
    public static Method findMethod(Object target, String name, Class... parameterTypes) throws NoSuchMethodException {
        Method method;
        int length = parameterTypes.length;
        method = target.getClass().getDeclaredMethod(name, (Class[]) Arrays.copyOf(parameterTypes, length));
        method.setAccessible(true);
        return method;
    }

    /**
     * Returns the Boolean from isPreview, or null when the method is absent or returns something
     * else, so that startPreview falls back to starting the preview. Other failures, including
     * exceptions thrown inside isPreview, propagate.
     */
    public static Boolean isPreviewRunning(Object camera) {
        Object obj;
        Boolean bool;
        try {
            obj = invokeMethod(camera, "isPreview", null);
        } catch (Exception e) {
            // invokeMethod passes a missing method on undeclared
            if (!(e instanceof NoSuchMethodException)) {
                throw e;
            }
            obj = null;
        }
        if (!(obj instanceof Boolean)) {
            bool = null;
        } else {
            bool = (Boolean) obj;
        }
        return bool;
    }

    /**
     * Requires previewTexture to be set. Adds the texture, routes it, then starts the preview,
     * throwing at the first step the camera answers with false.
     */
    public final void attachTexture(Object target) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        SurfaceTexture texture = this.previewTexture;
        if (texture == null) {
            throw new IllegalStateException("Required value was null.");
        }
        boolean added = invokeTextureMethod(target, "addTexture", texture);
        if (!added) {
            throw new IllegalStateException("Camera texture rejected");
        }
        this.textureAttached = true;
        boolean set = invokeTextureMethod(target, "setTexture", texture);
        if (!set) {
            throw new IllegalStateException("Camera texture route rejected");
        }
        startPreview(target);
    }

    public final void installPreviewCallback(Object target, Mapper view, boolean trigger, boolean startAfterInstall) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Takes the first method, in getDeclaredMethods order, that is named setPreviewCallback
        // and has one interface parameter, because a dynamic proxy can only implement an
        // interface.
        Method[] declaredMethods = target.getClass().getDeclaredMethods();
        Method selected = null;
        int i = 0;
        int length = declaredMethods.length;
        while (true) {
            if (i >= length) {
                break;
            }
            Method method = declaredMethods[i];
            String methodName = method.getName();
            boolean matches = Intrinsics.areEqual(methodName, "setPreviewCallback")
                    && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInterface();
            if (!matches) {
                i++;
            } else {
                selected = method;
                break;
            }
        }
        if (selected == null) {
            throw new NoSuchMethodException("setPreviewCallback");
        }
        Class[] interfaces = new Class[1];
        Class ifaceType = selected.getParameterTypes()[0];
        interfaces[0] = ifaceType;
        ClassLoader loader = ifaceType.getClassLoader();
        AtomicBoolean tolerant = new AtomicBoolean();
        PreviewProxyHandler handler = new PreviewProxyHandler(this, target, tolerant, view, trigger);
        Object proxy = Proxy.newProxyInstance(loader, interfaces, handler);
        // The proxy is recorded before it is handed to the camera, so stopPreviewCallback will try
        // to disable it even if a later step throws.
        this.previewCallbackProxy = proxy;
        Object[] args = new Object[1];
        args[0] = proxy;
        selected.setAccessible(true);
        selected.invoke(target, args);
        // With startAfterInstall set, the preview starts before callbacks are enabled.
        if (startAfterInstall) {
            startPreview(target);
        }
        Object enabled = invokeMethod(target, "enablePreviewCallback", Integer.valueOf(this.previewFlags));
        // Only an explicit false counts as rejection; null or any other result is accepted.
        boolean enableFailed = Intrinsics.areEqual(enabled, Boolean.FALSE);
        if (enableFailed) {
            throw new IllegalStateException("Preview callback rejected");
        }
    }

    /**
     * Warns once per label, since HashSet.add returns false for a label already present.
     */
    public final void reportDetachFailure(String description) {
        boolean isNew = this.failedFeatures.add(description);
        if (isNew) {
            String detail = "The panoramic camera " + description + " could not detach";
            String serialized = System.currentTimeMillis() + " warn Camera " + detail;
            System.out.println(serialized);
            System.out.flush();
        }
    }

    /**
     * Returns true when no camera is held or when its handle closes. A false result leaves
     * cameraObject and any unfinished flags in place for another attempt.
     */
    public final boolean detach() {
        boolean closedTexture;
        boolean closedHandle;
        synchronized (this.lock) {
            Object target = this.cameraObject;
            if (target != null) {
                this.stopping = true;
                // The callback is stopped first, and the proxy reference is then dropped whether
                // or not disabling succeeded.
                stopPreviewCallback(target);
                this.previewCallbackProxy = null;
                if (this.textureAttached) {
                    try {
                        SurfaceTexture texture = this.previewTexture;
                        if (texture == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        // A false from rmTexture, or any reflective, runtime or linkage failure,
                        // is reported as "texture" and leaves textureAttached set.
                        if (invokeTextureMethod(target, "rmTexture", texture)) {
                            closedTexture = true;
                        } else {
                            reportDetachFailure("texture");
                            closedTexture = false;
                        }
                    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                        reportDetachFailure("texture");
                        closedTexture = false;
                    }
                    if (closedTexture) {
                        this.textureAttached = false;
                    }
                }
                // For each name, the first declared method with that name and one parameter is
                // called with null to clear the listener; if no such method exists, the name is
                // skipped without a warning.
                Iterator discardCandidates = ListBuilder.listOf(new String[]{"setPreviewCallback", "setEventCallback"}).iterator();
                while (discardCandidates.hasNext()) {
                    String methodName = (String) discardCandidates.next();
                    Method[] methods = target.getClass().getDeclaredMethods();
                    int index = 0;
                    int count = methods.length;
                    Method discardMethod = null;
                    while (index < count) {
                        Method candidate = methods[index];
                        String name = candidate.getName();
                        boolean isTarget = Intrinsics.areEqual(name, methodName);
                        if (isTarget) {
                            int parameterCount = candidate.getParameterTypes().length;
                            if (parameterCount == 1) {
                                discardMethod = candidate;
                                break;
                            }
                        }
                        index++;
                    }
                    if (discardMethod != null) {
                        try {
                            discardMethod.setAccessible(true);
                            Object discardResult = discardMethod.invoke(target, new Object[]{null});
                            boolean discardRejected = Intrinsics.areEqual(discardResult, false);
                            if (discardRejected) {
                                reportDetachFailure("callback");
                            }
                        } catch (ReflectiveOperationException e) {
                            reportDetachFailure("callback");
                        } catch (RuntimeException e) {
                            reportDetachFailure("callback");
                        } catch (LinkageError e) {
                            reportDetachFailure("callback");
                        }
                    }
                }
                // The preview closer runs only if startPreview marked the preview as started.
                if (this.previewStarted) {
                    Object finalTarget = target;
                    closedHandle = tryRun("preview", new PreviewCloser(this, finalTarget, 0));
                    if (closedHandle) {
                        this.previewStarted = false;
                    }
                }
                Object finalTarget2 = target;
                // The handle is closed even if earlier steps failed; only its success resets all
                // state, including the labels already warned about.
                boolean handleClosed = tryRun("handle", new PreviewCloser(this, finalTarget2, 1));
                if (handleClosed) {
                    this.cameraObject = null;
                    this.previewTexture = null;
                    this.callbackStopFailed = false;
                    this.textureAttached = false;
                    this.previewStarted = false;
                    this.stopping = false;
                    this.failedFeatures.clear();
                    closedHandle = true;
                } else {
                    closedHandle = false;
                }
                return closedHandle;
            } else {
                closedHandle = true;
                return closedHandle;
            }
        }
    }

    /**
     * Asks the camera to disable callbacks with previewFlags. A false answer warns once, sets
     * callbackStopFailed and keeps the proxy so a later call retries. A reflective failure warns
     * every time and is then treated as stopped, and other runtime exceptions propagate.
     */
    public final void stopPreviewCallback(Object camera) {
        boolean liveCallbackRegistered = this.previewCallbackProxy != null;
        if (!liveCallbackRegistered) {
            return;
        } else {
            try {
                Object disableResult = invokeMethod(camera, "disablePreviewCallback", Integer.valueOf(this.previewFlags));
                boolean disableRejected = Intrinsics.areEqual(disableResult, Boolean.FALSE);
                if (disableRejected) {
                    boolean firstFailure = !this.callbackStopFailed;
                    if (firstFailure) {
                        String callbackFailureMessage = "The camera preview callback could not stop";
                        String serialized = System.currentTimeMillis() + " warn Camera " + callbackFailureMessage;
                        System.out.println(serialized);
                        System.out.flush();
                    }
                    this.callbackStopFailed = true;
                    return;
                }
            } catch (Exception exception) {
                // invokeMethod passes reflective failures on undeclared
                if (!(exception instanceof ReflectiveOperationException)) {
                    throw exception;
                }
                String callbackFailureMessage = "The camera preview callback could not stop";
                String serialized = System.currentTimeMillis() + " warn Camera " + callbackFailureMessage;
                System.out.println(serialized);
                System.out.flush();
            }
            // Reached after success or a reflective failure; either way the callback now counts as
            // stopped.
            this.previewCallbackProxy = null;
            this.callbackStopFailed = false;
        }
    }

    /**
     * Detaches before logging, and logs whether or not the detach succeeded.
     */
    public final void fail(String description) {
        detach();
        String detail = description;
        String serialized = System.currentTimeMillis() + " error Camera " + detail;
        System.out.println(serialized);
        System.out.flush();
    }

    /**
     * Runs one teardown step and returns true unless the step answers false or throws a linkage,
     * runtime or reflective error; each such failure is reported under the given label. Other
     * checked exceptions are rethrown.
     */
    public final boolean tryRun(String str, Supplier closer) {
        try {
            Object outcome = closer.invoke();
            boolean rejected = Intrinsics.areEqual(outcome, Boolean.FALSE);
            if (rejected) {
                reportDetachFailure(str);
            }
            return !rejected;
        } catch (LinkageError failure) {
            reportDetachFailure(str);
            return false;
        } catch (RuntimeException runtimeException) {
            reportDetachFailure(str);
            return false;
        } catch (Exception reflectiveOperationException) {
            // reflective failures arrive here undeclared
            if (!(reflectiveOperationException instanceof ReflectiveOperationException)) {
                throw reflectiveOperationException;
            }
            reportDetachFailure(str);
            return false;
        }
    }

    /**
     * Does nothing while previewStarted is set. If isPreview reports true, the camera is only
     * marked as started; if it reports false or is missing, startPreview is called, and a false
     * answer throws without marking.
     */
    public final void startPreview(Object obj) {
        boolean isStarted = this.previewStarted;
        if (isStarted) {
            return;
        }
        Object previewRunning = isPreviewRunning(obj);
        boolean active = Intrinsics.areEqual(previewRunning, true);
        if (!active) {
            Object startResult = invokeMethod(obj, "startPreview", null);
            boolean rejected = Intrinsics.areEqual(startResult, false);
            if (rejected) {
                throw new IllegalStateException("Preview rejected");
            }
        }
        this.previewStarted = true;
    }

    /**
     * Calls name(SurfaceTexture, int) with previewFlags. Only a Boolean false counts as rejection,
     * so a void method counts as success.
     */
    public final boolean invokeTextureMethod(Object target, String name, SurfaceTexture surfaceTexture) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = findMethod(target, name, SurfaceTexture.class, Integer.TYPE);
        Object invocation = method.invoke(target, surfaceTexture, this.previewFlags);
        return !Intrinsics.areEqual(invocation, false);
    }

    /**
     * The cast to T is erased, so the original throwable escapes unwrapped, while the return type
     * lets callers write throw for flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
