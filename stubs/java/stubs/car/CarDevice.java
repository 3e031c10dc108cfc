// Stands in for BYD's vehicle device classes (android.hardware.bydauto.*, in the car's firmware only), which the app
// builds by reflection through their getInstance(Context): each class is one device of the car (Car), whose getters
// read the car's state. What the app writes to the car through a device (set: the parked rails, the sentry heartbeat)
// is kept per feature and recorded, one line a write, in <state>/car/log/writes: the time, the device, the feature id
// and the value. get reads a feature back; the car answers the heartbeat's awake state itself.
package stubs.car;

import stubs.adbd.Adbd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class CarDevice {
    // The sentry heartbeat's awake request (1 asks, repeated every second) and, for an electric car like this one,
    // its awake state: 1 while the car is parked and has been asked to stay awake in the last 3 s, else 0.
    static final int AWAKE_REQUEST = 633339928;
    static final int AWAKE_STATE = 861929534;

    static final Map<Integer, Integer> features = new HashMap<>();
    static final Map<Integer, Long> writtenAt = new HashMap<>();

    final int type;

    protected CarDevice(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int get(int deviceType, int feature) {
        synchronized (features) {
            if (feature == AWAKE_STATE) {
                Long at = writtenAt.get(AWAKE_REQUEST);
                boolean asked = Integer.valueOf(1).equals(features.get(AWAKE_REQUEST)) && at != null && System.nanoTime() - at < 3000000000L;
                return asked && Car.accCode() == 1 ? 1 : 0;
            }
            Integer value = features.get(feature);
            return value != null ? value : 0;
        }
    }

    public int set(int deviceType, int feature, int value) {
        synchronized (features) {
            features.put(feature, value);
            writtenAt.put(feature, System.nanoTime());
            record(feature, String.valueOf(value));
        }
        return 0;
    }

    public int set(int deviceType, int feature, byte[] value) {
        synchronized (features) {
            record(feature, Arrays.toString(value));
        }
        return 0;
    }

    void record(int feature, String value) {
        File log = new File(Adbd.stateDir(), "car/log/writes");
        log.getParentFile().mkdirs();
        String device = getClass().getSimpleName().replace("BYDAuto", "").replace("Device", "").toLowerCase();
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(System.currentTimeMillis() + " " + device + " " + feature + " " + value + "\n");
        } catch (IOException e) {
            // The write still lands on the car; only its record is lost.
        }
    }

    // A device reaches the car only on a booted DiLink 100 or DiLink 3: on the DiLink 5 BYD's classes are the SDK's
    // empty ones, without the native transport they need, and with no car booted there is nothing to reach.
    protected static <T extends CarDevice> T fitted(T device) {
        return "dilink100".equals(Car.platform) || "dilink3".equals(Car.platform) ? device : null;
    }

    protected static int gear() {
        return Car.gearCode();
    }

    protected static int acc() {
        return Car.accCode();
    }

    protected static int locks() {
        return Car.lockCode();
    }

    protected static double value(String name) {
        Double value = Car.number(name);
        return value != null ? value : -1;
    }
}
