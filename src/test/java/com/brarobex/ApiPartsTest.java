package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.ShellExecutor;
import stubs.adbd.Adbd;

// The load score, the analytics and the camera settings answer from the app's state.
@RunWith(RobolectricTestRunner.class)
public class ApiPartsTest {
    @Test
    public void theStatusPartsAndTheCameraSettingsAnswer() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-parts/adbd"));
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        String performance = get("/api/performance", car);
        assertTrue(performance, performance.startsWith("HTTP/1.1 200") && performance.contains("\"score\":") && performance.contains("\"now\":{"));
        String analytics = get("/api/analytics?range=day", car);
        assertTrue(analytics, analytics.startsWith("HTTP/1.1 200") && analytics.contains("\"range\":\"day\"") && analytics.contains("\"wholeVolts\":false"));

        String saved = request("POST", "/api/camera/settings", car, "turnSignal=off");
        assertTrue(saved, saved.startsWith("HTTP/1.1 200") && saved.contains("\"mode\":\"off\""));
        String settings = get("/api/camera/settings", car);
        assertTrue(settings, settings.startsWith("HTTP/1.1 200") && settings.contains("\"profiles\":[") && settings.contains("\"canManage\":true"));
        assertTrue(request("POST", "/api/camera/settings", car, "turnSignal=left").startsWith("HTTP/1.1 400"));

        // A model report runs from the car screen to its zip, and Relay's send answers.
        String report = request("POST", "/api/report", car, "{\"model\":\"Seal\"}");
        assertTrue(report, report.startsWith("HTTP/1.1 200") && report.contains("\"running\":true"));
        for (long end = System.currentTimeMillis() + 60000; !report.contains("\"name\":\"strike-report-") && System.currentTimeMillis() < end; Thread.sleep(500)) {
            report = get("/api/report", car);
        }
        assertTrue(report, report.contains("\"step\":12,") && report.contains("\"running\":false"));
        assertTrue(get("/api/report/send", car).contains("{\"sending\":false,\"result\":\"\"}"));
    }
}
