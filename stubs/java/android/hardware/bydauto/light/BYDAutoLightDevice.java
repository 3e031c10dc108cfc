// Stands in for BYD's light device (in the car's firmware only), a device of the stand-in car (stubs.car.CarDevice),
// which the turn camera reaches by reflection (app.vehicle.TurnSignalMonitor) to follow the indicator. Its turn lamp
// follows the car's indicator (<ADBD_STATE_DIR>/car/indicator, which `stubs/bin/car indicator off|left|right|hazard`
// sets while the program runs): a side that is on flashes, lit 400 ms and dark 400 ms from the moment it was set, and
// while listeners are registered a "light" thread tells them each change of the lamp.
package android.hardware.bydauto.light;

import android.content.Context;
import android.hardware.bydauto.BYDAutoFeatureIds;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.adbd.Adbd;
import stubs.car.Car;
import stubs.car.CarDevice;

public final class BYDAutoLightDevice extends CarDevice {
    /** Told the feature that changed and its new value. */
    public interface Listener {
        void onFeatureChanged(int featureId, int value);
    }

    static final long FLASH_MS = 400;
    private static final BYDAutoLightDevice INSTANCE = new BYDAutoLightDevice();
    private final Map<Listener, int[]> listeners = new LinkedHashMap<>();
    private Thread watcher;

    private BYDAutoLightDevice() {
        super(3);
    }

    public static BYDAutoLightDevice getInstance(Context context) {
        return fitted(INSTANCE);
    }

    /** The turn lamp now: 0 dark, 1 left, 2 right, 3 both sides (the hazard lights). */
    public int getTurnLightFlashState() {
        File file = new File(Adbd.stateDir(), "car/indicator");
        String indicator = Car.get("indicator");
        int side = "left".equals(indicator) ? 1 : "right".equals(indicator) ? 2 : "hazard".equals(indicator) ? 3 : 0;
        long since = System.currentTimeMillis() - file.lastModified();
        return since / FLASH_MS % 2 == 0 ? side : 0;
    }

    public synchronized void registerListener(Listener listener, int[] featureIds) {
        listeners.put(listener, featureIds.clone());
        if (watcher == null) {
            watcher = new Thread(this::watch, "light");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    public synchronized void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    // Reads the lamp every 20 ms and tells each change; it ends once no listener is left.
    void watch() {
        int lamp = getTurnLightFlashState();
        while (true) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            int now = getTurnLightFlashState();
            Map<Listener, int[]> told;
            synchronized (this) {
                if (listeners.isEmpty()) {
                    watcher = null;
                    return;
                }
                told = new LinkedHashMap<>(listeners);
            }
            if (now == lamp) {
                continue;
            }
            lamp = now;
            for (Map.Entry<Listener, int[]> entry : told.entrySet()) {
                for (int id : entry.getValue()) {
                    if (id == BYDAutoFeatureIds.Light.LIGHT_TURN_SIGNAL_LIGHT) {
                        entry.getKey().onFeatureChanged(id, now);
                    }
                }
            }
        }
    }
}
