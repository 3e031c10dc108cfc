/*
 * Drives a camera object through reflection on its own declared, no-argument methods, and tears it
 * down in a fixed order. close disables the preview callback, stops a running preview, then calls
 * the camera's close. Each failing step is logged once per distinct name through the failures set,
 * which a successful close clears.
 */
package app.camera;

import app.vehicle.StrikeMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public final class CameraHandle {
    public Object camera = null;
    public Class cameraClass = null;
    public boolean previewing = false;
    public boolean closing = false;
    public BackendType apiLevel = BackendType.LEGACY;
    public final q0.l_2 backend = new StrikeMapper(18);
    public final HashSet failures = new HashSet();

    /**
     * failures.add is false for a name already present, so each failure text is printed only once
     * between successful closes.
     */
    public final void reportOnce(String what) {
        if (this.failures.add(what)) {
            String message = "The rear camera could not " + what;
            r0.h_2.e(message, "message");
            System.out.println(System.currentTimeMillis() + " error Camera " + message);
            System.out.flush();
        }
    }

    /**
     * Any reflective, runtime or linkage error is reported under the method name and turns into
     * false rather than propagating.
     */
    public final boolean tryCall(String name) {
        try {
            if (r0.h_2.a(callReflective(name), Boolean.FALSE)) {
                reportOnce(name);
                return false;
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            reportOnce(name);
            return false;
        }
    }

    public final boolean close() {
        Object camera = this.camera;
        if (camera == null) {
            this.cameraClass = null;
            return true;
        }
        // closing stays true if the final close fails, since the reset below is then skipped.
        this.closing = true;
        try {
            // NORMAL backends take the no-argument disablePreviewCallback; others use an int
            // overload called with 0. A failure here is reported as "callback" but does not stop
            // the close.
            if (this.apiLevel == BackendType.NORMAL) {
                callReflective("disablePreviewCallback");
            } else {
                Class cameraClass = this.cameraClass;
                if (cameraClass != null) {
                    Method declaredMethod = cameraClass.getDeclaredMethod("disablePreviewCallback", Integer.TYPE);
                    if (declaredMethod != null) {
                        declaredMethod.setAccessible(true);
                        declaredMethod.invoke(camera, 0);
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            reportOnce("callback");
        }
        // previewing is cleared only when stopPreview succeeds, so a failed stop leaves it set.
        if (this.previewing && tryCall("stopPreview")) {
            this.previewing = false;
        }
        if (!tryCall("close")) {
            return false;
        }
        this.camera = null;
        this.cameraClass = null;
        this.previewing = false;
        this.failures.clear();
        this.closing = false;
        return true;
    }

    public final void fail(String message) {
        close();
        r0.h_2.e(message, "message");
        System.out.println(System.currentTimeMillis() + " error Camera " + message);
        System.out.flush();
    }

    public final Object callReflective(String name) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method;
        Class cameraClass = this.cameraClass;
        if (cameraClass == null) {
            method = null;
        } else {
            method = cameraClass.getDeclaredMethod(name, new Class[0]);
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        return method.invoke(this.camera, new Object[0]);
    }
}
