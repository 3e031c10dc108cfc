package app.vehicle;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.device2.Paths;
import app.device2.ShellExecutor;
import app.device2.WifiStateTracker;
import stubs.adbd.Adbd;

// The daemon and the app read the stand-in car through the car service's dump, and follow its changes.
@RunWith(RobolectricTestRunner.class)
public class VehicleReadingTest {
    // Real time passes, and the device's clock with it, as on a car.
    public static <T> T await(long millis, IOCall<T> call, Predicate<T> done) throws Exception {
        T value = null;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            try {
                value = call.get();
                if (done.test(value)) {
                    return value;
                }
            } catch (IOException e) {
                // The daemon is still starting.
            }
            Thread.sleep(100L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L));
        }
        return value;
    }

    public interface IOCall<T> {
        T get() throws Exception;
    }

    public static JSONObject command(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 19886)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
    }

    // A request to the app's server, once it listens, as the car's own screen makes it; form is a POST's body.
    public static String http(String path, String cookie, String form) throws Exception {
        return await(30000, () -> {
            try (Socket socket = new Socket("127.0.0.1", 8090)) {
                socket.setSoTimeout(60000);
                socket.getOutputStream().write(((form == null ? "GET " : "POST ") + path + " HTTP/1.1\r\nHost: 127.0.0.1:8090\r\nCookie: " + cookie
                        + (form == null ? "" : "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length())
                        + "\r\nConnection: close\r\n\r\n" + (form == null ? "" : form)).getBytes(StandardCharsets.ISO_8859_1));
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        }, reply -> true);
    }

    public static void car(String name, String value) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("stubs/bin/car", name, value);
        builder.environment().put("ADBD_STATE_DIR", Adbd.stateDir().getPath());
        assertTrue(builder.start().waitFor() == 0);
    }

    public static String logSince(File log, long from) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(log, "r")) {
            byte[] tail = new byte[(int) Math.max(0, file.length() - from)];
            file.seek(from);
            file.readFully(tail);
            return new String(tail, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theDaemonAndTheAppReadTheCarAndFollowItsGearAndAcc() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        File log = new File(Paths.baseDir, "strike_cam.log");
        long logStart = log.length();
        assertTrue(RecorderRevival.instance.revive(app));

        JSONObject parked = await(60000, () -> command("{\"cmd\":\"vehicle\"}").getJSONObject("vehicle"), v -> "P".equals(v.optString("gear")));
        assertTrue(String.valueOf(parked), parked.getBoolean("locked") && !parked.getBoolean("on"));
        String cookie = "strike_car=" + app.services().carAccess.helper;
        String status = http("/api/status", cookie, null);
        assertTrue(status, status.contains("\"vehicle\":{\"soc\":72,\"rangeKm\":380,") && status.contains("\"gear\":\"P\",\"on\":false,\"locked\":true}"));

        car("gear", "D");
        car("acc", "on");
        JSONObject driving = await(30000, () -> command("{\"cmd\":\"vehicle\"}").getJSONObject("vehicle"), v -> v.optBoolean("on"));
        assertTrue(String.valueOf(driving), "D".equals(driving.optString("gear")) && driving.getBoolean("on"));
        assertTrue(command("{\"cmd\":\"status\"}").getBoolean("accOn"));
        String switched = await(10000, () -> logSince(log, logStart), text -> text.contains(" debug ACC the car switched on"));
        assertTrue(switched, switched.contains(" debug ACC the car switched on"));
        assertTrue(command("{\"cmd\":\"shutdown\"}").getString("status").equals("ok"));
        Adbd.stop();
    }

    @Test
    public void aReadingWithoutTheCarStateKeepsTheLastOneForTwentySeconds() {
        long[] now = {1000L};
        VehicleStatus[] reading = {new VehicleStatus(72, 380, null, null, null, "D", true, false)};
        WifiStateTracker tracker = new WifiStateTracker(() -> reading[0], () -> now[0], null, 4);
        tracker.refresh();
        reading[0] = null;
        now[0] = 6000L;
        tracker.refresh();
        VehicleStatus kept = tracker.getRecentState();
        assertTrue(String.valueOf(kept), kept != null && "D".equals(kept.gear) && Boolean.TRUE.equals(kept.ignitionOn));
        now[0] = 22000L;
        tracker.refresh();
        assertNull(tracker.getRecentState());
    }
}
