package com.brarobex.daemon;

import static com.brarobex.DashboardServerTest.request;
import static com.brarobex.daemon.CameraDaemonTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.device2.ShellExecutor;
import app.report.RecorderSession;
import stubs.adbd.Adbd;

// The daemon the app launches opens the camera back end the profile calls for (the AIS capture of the stand-in
// car's DiLink 5, the rear camera through its own handle), reopens a camera that stops sending pictures, and backs off
// from one that will not open.
@RunWith(RobolectricTestRunner.class)
public class CameraChoiceTest {
    static final File STATE = new File("target/test-cameras/adbd");

    @After
    public void stop() {
        Adbd.stop();
    }

    // Real time passes for the daemon's threads, and the main looper's clock runs speed times as fast.
    static void pass(long millis, int speed) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * speed));
        }
    }

    // The camera the status lists once it is open with the given back end and layout and its pictures flow.
    static JSONObject awaitCamera(String backend, String layout) throws Exception {
        long frames = -1;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; pass(500, 1)) {
            JSONObject status = command("{\"cmd\":\"status\"}");
            JSONObject camera = status.getJSONArray("cameras").optJSONObject(0);
            boolean open = status.has("camera") && camera != null && backend.equals(camera.getString("backend"))
                    && layout.equals(camera.getString("cameraLayout"));
            if (open && frames > 0 && status.getLong("frames") > frames) {
                return camera;
            }
            frames = open ? status.getLong("frames") : -1;
        }
        throw new AssertionError("no " + backend + " " + layout + " camera: " + command("{\"cmd\":\"status\"}"));
    }

    static void profile(String car, String profile) throws Exception {
        String reply = request("POST", "/api/camera/settings", car, "profile=" + profile);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
    }

    // What stubs/bin/camera does.
    static void camera(String name, String value) throws IOException {
        File file = new File(STATE, "camera/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static String logSince(long length) throws IOException {
        byte[] log = Files.readAllBytes(new File(RecorderSession.LOG_PATH).toPath());
        return new String(log, (int) length, log.length - (int) length, StandardCharsets.UTF_8);
    }

    @Test
    public void theProfileChoosesTheCameraAndAFailedCameraIsTriedAgain() throws Exception {
        camera("deliver", "on");
        camera("open", "ok");
        Adbd.start(ShellExecutor.PORT, STATE);
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        assertTrue(RecorderRevival.instance.revive(app));
        CameraDaemonTest.awaitStatus();
        // A live viewer needs the camera.
        assertEquals("ok", command("{\"cmd\":\"live.start\",\"view\":\"front\"}").getString("status"));
        // The stand-in car's head unit is a DiLink 5: its AIS strip.
        awaitCamera("ais", "mosaic");
        JSONObject report = command("{\"cmd\":\"report\"}");
        assertEquals("auto", report.getString("profileId"));
        assertTrue(report.getString("stack"), report.getString("stack").contains("AVMCamera=true"));

        profile(car, "rear");
        assertEquals(0, awaitCamera("ais", "rear").getInt("id"));
        assertEquals("rear", command("{\"cmd\":\"report\"}").getString("profileId"));
        profile(car, "auto");
        awaitCamera("ais", "mosaic");

        // Pictures stop: after 25 s without any the camera is reopened, and sends again once it can.
        long log = new File(RecorderSession.LOG_PATH).length();
        camera("deliver", "off");
        pass(4000, 10);
        assertTrue(logSince(log).contains("the camera sent no frames for 25 s; reopening it"));
        camera("deliver", "on");
        pass(2000, 10);
        awaitCamera("ais", "mosaic");

        // The camera will not open: the daemon says so and tries again after its rest.
        camera("open", "fail");
        log = new File(RecorderSession.LOG_PATH).length();
        profile(car, "rear");
        pass(3000, 1);
        assertEquals("the camera did not open", command("{\"cmd\":\"status\"}").getString("camerasReason"));
        assertTrue(logSince(log).contains("the camera did not open; trying again in 30 s"));
        camera("open", "ok");
        pass(2000, 10);
        awaitCamera("ais", "rear");
        // The app's settings outlive the test.
        profile(car, "auto");
    }
}
