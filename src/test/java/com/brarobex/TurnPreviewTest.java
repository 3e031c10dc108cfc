package com.brarobex;

import static app.storage.ClipRecordingTest.command;
import static app.storage.ClipRecordingTest.pass;
import static app.vehicle.VehicleReadingTest.car;
import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static com.brarobex.TurnCameraTest.awaitTurn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.adbd.Adbd;

// The turn camera's preview is refused out of P with the daemon's message; in P it shows the side asked for, a
// box saved through the settings is reported there, and stop ends the preview.
// The car's landscape screen, which the box is drawn in the side camera's shape on.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TurnPreviewTest {
    @BeforeClass
    public static void dilink3() {
        System.setProperty("car.platform", "dilink3");
    }

    @After
    public void stopDaemon() throws Exception {
        command("{\"cmd\":\"shutdown\"}");
        Adbd.stop();
    }

    @Test
    public void thePreviewShowsInPAndItsBoxIsSaved() throws Exception {
        String cookie = TurnCameraTest.cookie();
        try {
            // The drive opens the camera, which the preview draws from.
            TurnCameraTest.drive();
            String refused = request("POST", "/api/camera/turn-preview", cookie, "action=show&side=left");
            assertTrue(refused, refused.startsWith("HTTP/1.1 409") && refused.endsWith("Put the car in P first"));
            car("gear", "P");
            awaitTurn("idle");
            String shown = request("POST", "/api/camera/turn-preview", cookie, "action=show&side=left");
            assertTrue(shown, shown.endsWith("{\"status\":\"ok\"}"));
            assertEquals("left", awaitSide());
            String box = "[0.5,0.1,0.2,0.8]";
            assertTrue(request("POST", "/api/camera/turn-preview", cookie, "action=place&box=" + box).endsWith("{\"status\":\"ok\"}"));
            // The window moved to the box shows the camera again.
            pass(1000);
            assertEquals("left", awaitSide());
            String saved = request("POST", "/api/camera/settings", cookie, "turnSignalBox={\"landscape\":" + box + "}");
            assertTrue(saved, saved.startsWith("HTTP/1.1 200"));
            assertTrue(get("/api/camera/settings", cookie).contains("\"landscape\":" + box));
            assertTrue(request("POST", "/api/camera/turn-preview", cookie, "action=stop").endsWith("{\"status\":\"ok\"}"));
            awaitTurn("idle");
        } finally {
            request("POST", "/api/camera/settings", cookie, "turnSignal=off");
        }
    }

    static String awaitSide() throws Exception {
        JSONObject turn = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; pass(200)) {
            turn = command("{\"cmd\":\"status\"}").getJSONObject("turnCamera");
            if (turn.getString("state").equals("preview") && turn.has("side")) {
                return turn.getString("side");
            }
        }
        throw new AssertionError("the preview shows no side: " + turn);
    }
}
