package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.LabelList;
import app.device2.ShellExecutor;
import stubs.adbd.Adbd;

// A setting written through the API is saved through the shell and reported, and switching the recorder
// on through /api/daemons/recorder starts the camera daemon, which /api/daemons then reports running.
@RunWith(RobolectricTestRunner.class)
public class RecorderRouteTest {
    // Switching the recorder off leaves its sentinel, which would keep the other tests' daemon from launching.
    @After
    public void removeSentinel() {
        new File(LabelList.SENTINEL_PATH).delete();
    }

    @Test
    public void settingsAndTheRecorderAreSwitchedThroughTheApi() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-routes/adbd"));
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        String theme = request("POST", "/api/theme", car, "theme=light");
        assertTrue(theme, theme.startsWith("HTTP/1.1 200"));
        assertTrue(request("POST", "/api/theme", car, "theme=blue").startsWith("HTTP/1.1 400"));
        assertTrue(get("/api/status", car).contains("\"theme\":\"light\""));

        assertTrue(request("POST", "/api/daemons/recorder", car, "enabled=true").startsWith("HTTP/1.1 200"));
        String daemons = "";
        for (long end = System.currentTimeMillis() + 30000; !daemons.contains("{\"id\":\"recorder\",\"state\":\"running\"")
                && System.currentTimeMillis() < end; Thread.sleep(500)) {
            daemons = get("/api/daemons", car);
        }
        assertTrue(daemons, daemons.contains("{\"id\":\"recorder\",\"state\":\"running\""));
        // Off asks the daemon to finish its clip and exit; it reports off once it has.
        assertTrue(request("POST", "/api/daemons/recorder", car, "enabled=false").startsWith("HTTP/1.1 200"));
        for (long end = System.currentTimeMillis() + 30000; !daemons.contains("{\"id\":\"recorder\",\"state\":\"off\"")
                && System.currentTimeMillis() < end; Thread.sleep(500)) {
            daemons = get("/api/daemons", car);
        }
        assertTrue(daemons, daemons.contains("{\"id\":\"recorder\",\"state\":\"off\""));
    }
}
