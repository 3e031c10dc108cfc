/*
 * Hooks a camera object's event callback through reflection and names its numeric events. watch
 * finds a one-argument setEventCallback whose parameter is an interface, builds a dynamic proxy of
 * that interface backed by CameraEventHandler, and installs it on the camera. The counters,
 * listener map and event sink are static state shared by every caller.
 */
package app.camera;

import app.vehicle.DispatchTask;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CameraEvents {
    public static final ConcurrentHashMap listeners = new ConcurrentHashMap();
    public static final AtomicLong flaggedEventCount = new AtomicLong();
    public static volatile DispatchTask eventSink = null;
    public static final AtomicLong eventCount = new AtomicLong();

    /**
     * Scans only methods declared on cameraClass itself, not inherited ones, and returns the first
     * match in the order getDeclaredMethods gives, which the JVM leaves unspecified; null when
     * nothing matches.
     */
    public static final Method findSetEventCallback(Class cameraClass) {
        Method method;
        Method[] declaredMethods = cameraClass.getDeclaredMethods();
        r0.h_2.d(declaredMethods, "getDeclaredMethods(...)");
        int length = declaredMethods.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                method = null;
                break;
            }
            method = declaredMethods[i];
            if (r0.h_2.a(method.getName(), "setEventCallback") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isInterface()) {
                break;
            }
            i++;
        }
        return method;
    }

    /**
     * Turns an event code into a log label; any code not listed, e.g. 42, becomes "event 42".
     */
    public static final String eventName(int event) {
        switch (event) {
            case 0:
                return "map/unmap";
            case 1:
                return "map/unmap done";
            case 8:
                return "daemon died";
            case 64:
                return "daemon pull request";
            case 129:
                return "status change";
            case 1000:
                return "error";
            case 1001:
                return "frame";
            case 1002:
                return "server died";
            case 1003:
                return "first frame";
            case 1004:
                return "sensor lock";
            case 1005:
                return "bad buffer";
            case 1006:
                return "no camera permission";
            case 1007:
                return "input buffer fail";
            case 1008:
                return "device preempt";
            case 1009:
                return "device free";
            case 1010:
                return "HAL service died";
            case 1011:
                return "voltage status";
            default:
                return "event " + event;
        }
    }

    /**
     * Returns true only once the proxy has been handed to setEventCallback. No matching method
     * gives false quietly, while any failure while building or installing the proxy is logged as a
     * warning with just its exception class name and also gives false.
     */
    public static final boolean watch(Class cameraClass, Object camera) {
        try {
            Method findSetEventCallback = findSetEventCallback(cameraClass);
            if (findSetEventCallback == null) {
                return false;
            }
            Class callbackType = findSetEventCallback.getParameterTypes()[0];
            Object newProxyInstance = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class[]{callbackType}, new CameraEventHandler());
            // Needed because the setter may be non-public; invoke would otherwise throw
            // IllegalAccessException.
            findSetEventCallback.setAccessible(true);
            findSetEventCallback.invoke(camera, newProxyInstance);
            return true;
        } catch (Throwable e) {
            String message = "could not watch camera events: " + e.getClass().getSimpleName();
            r0.h_2.e(message, "message");
            System.out.println(System.currentTimeMillis() + " warn CameraEvent " + message);
            System.out.flush();
            return false;
        }
    }
}
