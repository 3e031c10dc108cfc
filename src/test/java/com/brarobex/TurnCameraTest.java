package com.brarobex;

import static app.storage.ClipRecordingTest.awaitCommand;
import static app.storage.ClipRecordingTest.command;
import static app.storage.ClipRecordingTest.pass;
import static app.vehicle.VehicleReadingTest.car;
import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.TurnCamera;
import app.device2.Paths;
import app.device2.ShellExecutor;
import com.brarobex.daemon.CameraDaemon;
import stubs.adbd.Adbd;

// On a DiLink 3 in D with the turn camera on centre screen, the left indicator brings the turn window up with the
// left camera until the indicator is off; a window that fails on two drives switches the turn camera off for good,
// which the settings say.
@RunWith(RobolectricTestRunner.class)
public class TurnCameraTest {
    // The turn camera is offered on DiLink 3 head units only.
    @BeforeClass
    public static void dilink3() {
        System.setProperty("car.platform", "dilink3");
    }

    @After
    public void stopDaemon() throws Exception {
        command("{\"cmd\":\"shutdown\"}");
        Adbd.stop();
        for (String name : new String[]{"turn-refused", "turn-refused.once"}) {
            new File(Paths.baseDir, name).delete();
        }
    }

    @Test
    public void theIndicatorShowsItsSideAndTwoFailedDrivesSwitchItOff() throws Exception {
        String cookie = cookie();
        try {
            drive();
            car("indicator", "left");
            JSONObject shown = awaitTurn("showing");
            assertEquals("left", shown.getString("side"));
            assertEquals(1, shown.getInt("shows"));
            car("indicator", "off");
            awaitTurn("armed");

            // The frame bus tells the window its layer could not show the picture, on this drive and the next.
            failWindow();
            awaitTurn("stopped");
            assertTrue(get("/api/camera/settings", cookie).contains("Off for this drive because the car's screen would not show it"));
            car("acc", "off");
            awaitTurn("idle");
            car("acc", "on");
            awaitTurn("armed");
            failWindow();
            awaitTurn("refused");
            assertTrue(get("/api/camera/settings", cookie).contains("Off until Strike or the car's software is updated because it did not work on two drives"));
        } finally {
            request("POST", "/api/camera/settings", cookie, "turnSignal=off");
        }
    }

    /** The car's cookie, after the automatic camera profile (whatever an earlier run left, it gives the side views) and the turn camera on centre screen are set. */
    static String cookie() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        String cookie = "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper;
        assertTrue(request("POST", "/api/camera/settings", cookie, "profile=auto").startsWith("HTTP/1.1 200"));
        assertTrue(request("POST", "/api/camera/settings", cookie, "turnSignal=centre").startsWith("HTTP/1.1 200"));
        return cookie;
    }

    /** Starts the daemon and a drive in D, which arms the turn camera. */
    static void drive() throws Exception {
        assertTrue(RecorderRevival.instance.revive((StrikeApp) RuntimeEnvironment.getApplication()));
        awaitCommand("{\"cmd\":\"status\"}");
        car("gear", "D");
        car("acc", "on");
        awaitTurn("armed");
    }

    static void failWindow() {
        TurnCamera turn = CameraDaemon.turnCamera();
        turn.window.turnLayer.onFrame.d(Boolean.FALSE);
    }

    static JSONObject awaitTurn(String state) throws Exception {
        JSONObject turn = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; pass(200)) {
            turn = command("{\"cmd\":\"status\"}").getJSONObject("turnCamera");
            if (turn.getString("state").equals(state)) {
                return turn;
            }
        }
        throw new AssertionError("the turn camera stayed " + turn);
    }
}
