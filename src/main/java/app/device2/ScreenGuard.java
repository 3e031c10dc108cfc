// The head unit's panel for the deterrent: BYD's PowerManager turns the backlight on and off (TurnBacklightOn /
// TurnBacklightOff, either spelling), and Android's own wake brings the screen on where those are missing.
package app.device2;

import android.os.PowerManager;

import app.call.Supplier;

import java.lang.reflect.Method;

public final class ScreenGuard {
    public final String tag = "RedScreen";
    // The untyped "power" service, looked up once.
    public final Supplier service = new Supplier() {
        private Object value;

        @Override
        public synchronized Object get() {
            if (this.value == null) this.value = PowerManagerFunction.INSTANCE.invoke();
            return this.value;
        }
    };
    public boolean wakeRequested;
    public boolean wakeLogged;
    public boolean offWarned;

    // The screen's state as the service tells it: BYD's getPowerScreenStatus first, Android's isInteractive
    // otherwise; null when neither answers.
    public static final Boolean screenState(Object service) {
        Object status = call(service, "getPowerScreenStatus");
        if (status instanceof Boolean) return (Boolean) status;
        if (status instanceof Number) return ((Number) status).intValue() != 0;
        if (service instanceof PowerManager) return ((PowerManager) service).isInteractive();
        return null;
    }

    // Android's own wake is available through a PowerManager.
    public static final boolean canWake(Object service) {
        return service instanceof PowerManager;
    }

    // Calls the first public no-argument method of the service with one of the two spellings of name; null when
    // there is none or it fails.
    private static Object call(Object service, String name) {
        if (service == null) return null;
        String other = Character.isUpperCase(name.charAt(0))
                ? Character.toLowerCase(name.charAt(0)) + name.substring(1)
                : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : service.getClass().getMethods()) {
            if ((method.getName().equals(name) || method.getName().equals(other)) && method.getParameterCount() == 0) {
                try {
                    Object result = method.invoke(service);
                    return result != null ? result : Boolean.TRUE;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public final synchronized void wake(Object service) {
        if (call(service, "TurnBacklightOn") == null) {
            this.wakeRequested = true;
        }
    }

    public final synchronized void turnOff() {
        call(this.service.get(), "TurnBacklightOff");
    }

    // A wake asked for but not done by the backlight call is done with Android's wake: a short screen wake lock.
    public final synchronized void wakeIfNeeded() {
        Object service = this.service.get();
        if (!this.wakeRequested && !Boolean.FALSE.equals(screenState(service))) return;
        this.wakeRequested = false;
        if (service instanceof PowerManager power) {
            try {
                @SuppressWarnings("deprecation")
                PowerManager.WakeLock lock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "strike:panel");
                lock.acquire(1000L);
            } catch (RuntimeException e) {
                // the firmware refused the wake
            }
        }
    }

    // Lit keeps the panel on (waking it when off); otherwise the panel is left as it is. Gives whether it is on.
    public final synchronized boolean applyPanel(boolean lit) {
        Object service = this.service.get();
        if (lit && Boolean.FALSE.equals(screenState(service))) {
            wake(service);
            wakeIfNeeded();
        }
        return Boolean.TRUE.equals(screenState(service));
    }
}
