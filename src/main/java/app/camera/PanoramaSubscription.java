/*
 * Drives one subscription to a vehicle panorama feature purely through reflection on a device
 * object from the pool supplier: start tears down any earlier session, registers a proxy listener,
 * then either reports an already-shown view through the callback or requests mode 7. stop undoes
 * each step that took effect, in reverse order, and resets the session fields, so start and stop
 * can be paired freely. Both are synchronized on the instance; register and sendMode read
 * bydDevice and rely on start having set it.
 */
package app.camera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.vehicle.ProbeSupplier;
import app.vehicle.ProxyHandler;

/**
 * Subscribes to the DiLink 4 panorama feature through reflection on the
 * vehicle device object and switches its output mode.
 */
public final class PanoramaSubscription {


    public final q0.a_2 pool;
    public final q0.a_2 enabledCheck;
    public final q0.a_2 clock;
    public final q0.a_2 callback;

    public Object bydDevice;
    public volatile boolean ready;
    public Object listener;
    public Integer listenerId;
    public boolean subscribed;
    public boolean fullMode;
    public volatile boolean alive;
    public long lastCheck;
    public long lastUpdate;
    public volatile boolean hasCoordinates;

    public PanoramaSubscription(q0.a_2 atClear) {
        ElapsedRealtimeSource clock = ElapsedRealtimeSource.INSTANCE;
        this.pool = new ProbeSupplier(20);
        this.enabledCheck = CameraForegroundProbe.instance;
        this.clock = clock;
        this.callback = atClear;
        // Long.MIN_VALUE marks that no check or update has been recorded yet; stop restores it.
        this.lastCheck = Long.MIN_VALUE;
        this.lastUpdate = Long.MIN_VALUE;
    }

    public final synchronized boolean start() {
        // Clears any earlier session first; the monitor is reentrant, so calling the synchronized
        // stop here does not block.
        stop();
        Object device = pool.a();
        if (!(device != null)) {
            return false;
        }
        bydDevice = device;
        ready = true;
        register();
        Object panoramicOn = enabledCheck.a();
        // When the enabled check already reports true, no mode is written: the callback runs and
        // alive is set here.
        if (r0.h_2.a(panoramicOn, Boolean.TRUE)) {
            callback.a();
            this.alive = true;
            return true;
        }
        if (sendMode(7)) {
            return true;
        }
        // A failed mode write unwinds the listener and subscription registered above.
        stop();
        return false;
    }

    /** Idempotent, and safe to call with nothing started. */
    public final synchronized void stop() {
        ready = false;
        Object device = bydDevice;
        if (device != null) {
            if (fullMode) {
                sendMode(2);
            }
            Object heldListener = listener;
            if (heldListener != null) {
                try {
                    Class klass = device.getClass();
                    Object[] proxyInterfaces = new Class[1];
                    Class proxyClass = heldListener.getClass();
                    Class[] interfaces = proxyClass.getInterfaces();
                    r0.h_2.d(interfaces, "getInterfaces(...)");
                    // unregisterListener is looked up by a parameter type taken from the proxy's
                    // own interfaces, as the listener interface class itself is not stored in a
                    // field.
                    proxyInterfaces[0] = e0.k_2.G(interfaces);
                    Method removal = klass.getMethod("unregisterListener", (Class[]) proxyInterfaces);
                    removal.invoke(device, heldListener);
                } catch (ReflectiveOperationException ex) {
                    // Detach failures are logged to standard output with a timestamp, and cleanup
                    // carries on to the unsubscribe and the field resets.
                    String message = System.currentTimeMillis() + " warn Camera The DiLink 4 panorama listener could not detach";
                    System.out.println((Object) message);
                    System.out.flush();
                }
            }
            if (subscribed) {
                try {
                    Class klass = device.getClass();
                    Method disable = klass.getMethod("disableDevice", int.class);
                    disable.invoke(device, 1031);
                } catch (ReflectiveOperationException ex) {
                    String message = System.currentTimeMillis() + " warn Camera The DiLink 4 panorama subscription could not stop";
                    System.out.println((Object) message);
                    System.out.flush();
                }
            }
        }
        bydDevice = null;
        listener = null;
        listenerId = null;
        subscribed = false;
        fullMode = false;
        this.alive = false;
        this.hasCoordinates = false;
        lastCheck = Long.MIN_VALUE;
        lastUpdate = Long.MIN_VALUE;
    }

    public final void register() {
        Object device = bydDevice;
        if (device != null) {
            try {
                // The feature id comes from a public static int field on a platform class; if the
                // class or field is missing, the reflective exception ends registration with
                // nothing set.
                Class klass = Class.forName("android.hardware.bydauto.BYDAutoFeatureIds$Panorama");
                Field feature = klass.getField("PANORAMA_OUTPUT_STATE");
                int featureId = feature.getInt(null);
                Class<?> deviceClass = device.getClass();
                Method[] methods = deviceClass.getMethods();
                r0.h_2.d(methods, "getMethods(...)");
                Method registration = null;
                for (Method candidate : methods) {
                    // The first public registerListener taking exactly one interface is used, and
                    // that parameter type becomes the proxy's interface.
                    if (r0.h_2.a(candidate.getName(), "registerListener") && candidate.getParameterTypes().length == 1 && candidate.getParameterTypes()[0].isInterface()) {
                        registration = candidate;
                        break;
                    }
                }
                if (registration == null) {
                    return;
                }
                Class listenerClass = registration.getParameterTypes()[0];
                Class[] proxyInterfaces = new Class[1];
                proxyInterfaces[0] = listenerClass;
                Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), (Class<?>[]) proxyInterfaces, new ProxyHandler(1, this));
                // listener and listenerId are set before enableDevice, so stop can still try to
                // detach the proxy if a later call throws; subscribed becomes true only once
                // enableDevice returns.
                listenerId = featureId;
                listener = proxy;
                Class ivClass = int[].class;
                Method enable = device.getClass().getMethod("enableDevice", int.class, ivClass);
                enable.invoke(device, 1031, new int[]{featureId});
                subscribed = true;
                Object[] args = new Object[1];
                args[0] = proxy;
                // Reflective failures are swallowed, and start goes on to the enabled check and
                // the mode write.
                registration.invoke(device, args);
            } catch (ReflectiveOperationException ex) {
            }
        }
    }

    /** Writes the panorama mode; mode 7 is the full mode that starts the update clock. */
    public final boolean sendMode(int mode) {
        Object device = bydDevice;
        if ((device != null)) {
            try {
                Class ivClass = int[].class;
                Method setter = device.getClass().getMethod("setIntArray", int.class, ivClass, ivClass);
                // One value per CAMERA_KEYS entry, in order: the mode, then 0, 1, 0, 0.
                int[] values = new int[5];
                values[0] = mode;
                values[1] = 0;
                values[2] = 1;
                values[3] = 0;
                values[4] = 0;
                Object resultValue = setter.invoke(device, 1031, GlUtils.CAMERA_KEYS, values);
                Object numberValue = resultValue;
                if ((numberValue instanceof Number)) {
                    Number number = (Number) numberValue;
                    int result = number.intValue();
                    // Only a Number result of 0 counts as success; a non-number, a non-zero result
                    // or an exception returns false and leaves fullMode unchanged. For example,
                    // sendMode(2) from stop succeeds and sets fullMode false.
                    if (!(result != 0)) {
                        boolean full = !(mode != 7);
                        fullMode = full;
                        if (full) {
                            // Entering mode 7 stamps lastUpdate from the elapsed-realtime clock
                            // and clears hasCoordinates.
                            lastUpdate = ((Number) clock.a()).longValue();
                            hasCoordinates = false;
                        }
                        return true;
                    }
                }
            } catch (ReflectiveOperationException ex) {
            }
        }
        return false;
    }

}
