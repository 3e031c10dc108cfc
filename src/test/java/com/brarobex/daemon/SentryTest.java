package com.brarobex.daemon;

import static app.vehicle.VehicleReadingTest.logSince;
import static com.brarobex.DashboardServerTest.request;
import static com.brarobex.daemon.CameraDaemonTest.awaitStatus;
import static com.brarobex.daemon.CameraDaemonTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.device2.Paths;
import app.device2.ShellExecutor;
import app.events.Palette;
import stubs.adbd.Adbd;
import stubs.graphics.LayerStandIn;

// With the car parked, switching surveillance on arms the sentry; an empty scene gives no event, a person
// walking into the camera's view gives an event clip with its sidecar and picture and, with the screen deterrent on,
// the red screen with the message for the set seconds; switching off disarms it.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayerStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SentryTest {
    @After
    public void stopDaemon() throws Exception {
        // Disarmed, so that a failure here leaves no surveillance to the next test.
        request("POST", "/api/daemons/surveillance", "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper, "enabled=false");
        camera("figure", "none");
        command("{\"cmd\":\"shutdown\"}");
        Adbd.stop();
    }

    @Test
    public void aPersonSeenWhileArmedGivesAnEventClip() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String cookie = "strike_car=" + app.services().carAccess.helper;
        File log = new File(Paths.baseDir, "strike_cam.log");
        assertTrue(RecorderRevival.instance.revive(app));
        assertEquals("ok", awaitStatus().getString("status"));
        long logStart = log.length();
        request("POST", "/api/surveillance/settings", cookie, "key=surveillance.screen&value=true");
        request("POST", "/api/surveillance/settings", cookie, "key=surveillance.screenSeconds&value=5");
        assertTrue(request("POST", "/api/daemons/surveillance", cookie, "enabled=true").startsWith("HTTP/1.1 200"));
        for (long end = System.currentTimeMillis() + 60000; !logSince(log, logStart).contains("Sentry detector has a frame")
                && System.currentTimeMillis() < end; pass(500)) {
        }
        assertTrue(command("{\"cmd\":\"status\"}").getBoolean("armed"));
        File events = CameraDaemon.configuredDir("surveillance.eventsDir");
        assertTrue(logSince(log, logStart).contains("surveillance is watching, saving to " + events.getPath()));
        pass(4000);
        assertEquals(0, command("{\"cmd\":\"status\"}").getInt("events"));
        camera("figure", "front");
        for (long end = System.currentTimeMillis() + 30000; command("{\"cmd\":\"status\"}").getInt("events") == 0
                && System.currentTimeMillis() < end; pass(500)) {
        }
        // The red screen is the layer the screen's stand-in shows while it is up.
        // The daemon counts it as up once the layer, drawn first, is also trusted.
        File screen = new File(Adbd.stateDir(), "screen/StrikeDeterrent.png");
        boolean up = false;
        for (long end = System.currentTimeMillis() + 10000; !up && System.currentTimeMillis() < end; pass(200)) {
            up = screen.isFile() && command("{\"cmd\":\"status\"}").getBoolean("deterrent");
        }
        assertTrue("no red screen", up);
        assertEquals(Palette.ALERT_RED, BitmapFactory.decodeByteArray(Files.readAllBytes(screen.toPath()), 0, (int) screen.length()).getPixel(0, 0));
        camera("figure", "none");
        File[] clips = null;
        for (long end = System.currentTimeMillis() + 60000; (clips == null || clips.length == 0) && System.currentTimeMillis() < end; pass(500)) {
            clips = events.listFiles((dir, name) -> name.matches("event_\\d{8}_\\d{6}\\.mp4"));
        }
        assertTrue("no event clip", clips != null && clips.length == 1);
        String name = clips[0].getName().replace(".mp4", "");
        String sidecar = new String(Files.readAllBytes(new File(events, name + ".json").toPath()), StandardCharsets.UTF_8);
        assertTrue(sidecar, sidecar.contains("\"seen\":\"person\""));
        assertTrue(new File(events, name + ".jpg").length() > 0);
        // It went down after its 5 s, which the event's sidecar keeps as a span.
        assertFalse(screen.exists());
        assertTrue(sidecar, sidecar.matches(".*\"deterrents\":\\[\\{\"startMs\":\\d+,\"endMs\":\\d+}].*"));
        assertTrue(request("POST", "/api/daemons/surveillance", cookie, "enabled=false").startsWith("HTTP/1.1 200"));
        boolean armed = true;
        for (long end = System.currentTimeMillis() + 30000; armed && System.currentTimeMillis() < end; pass(500)) {
            armed = command("{\"cmd\":\"status\"}").getBoolean("armed");
        }
        assertFalse(armed);
        request("POST", "/api/surveillance/settings", cookie, "key=surveillance.screen&value=false");
    }

    static void camera(String name, String value) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("stubs/bin/camera", name, value);
        builder.environment().put("ADBD_STATE_DIR", Adbd.stateDir().getPath());
        assertTrue(builder.start().waitFor() == 0);
    }

    // Real time passes for the daemon's threads, and the main looper's clock, which SystemClock reads, follows it.
    static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L));
        }
    }
}
