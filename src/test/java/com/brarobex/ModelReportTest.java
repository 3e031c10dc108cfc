package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.ShellExecutor;
import app.report.RecorderSession;
import app.report.ReportUploader;
import app.strike.StrikeUtilsKt;
import stubs.adbd.Adbd;
import stubs.probe.ProbeTargets;
import stubs.relay.Relay;

// A model report asked for through the dashboard runs to its zip, with Strike's log in it (a crash
// left by the run before included, as /api/logs shows it too); the driver saves it; Relay takes it and holds the same
// zip, a second send of it goes nowhere, and past Relay's limit the send waits as Relay says. A cancelled report stops.
@RunWith(RobolectricTestRunner.class)
public class ModelReportTest {
    private static final String FORM = "{\"model\":\"other\",\"year\":\"2024\",\"market\":\"other\",\"symptoms\":[\"other\"]}";
    private final File relayDir = new File("target/test-report/relay");
    private String car;

    @Before
    public void startHosts() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-report/adbd"));
        for (File kept : relayDir.listFiles() != null ? relayDir.listFiles() : new File[0]) {
            kept.delete();
        }
        // Relay takes one report an hour here.
        Relay.start(relayDir, 1);
        ProbeTargets.start();
        car = "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper;
    }

    @After
    public void stopHosts() throws Exception {
        ProbeTargets.stop();
        Relay.stop();
        Adbd.stop();
    }

    @Test
    public void aReportRunsToItsZipIsSavedAndGoesToRelayOnce() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "last-crash.txt").toPath(),
                "main\njava.lang.IllegalStateException: stand-in crash\n\tat com.brarobex.StrikeApp.onCreate(StrikeApp.java:1)\n".getBytes(StandardCharsets.UTF_8));
        StrikeUtilsKt.installCrashHandler(app.getFilesDir());
        // A line of the recorder's, as its launcher writes them.
        new File(RecorderSession.LOG_PATH).getParentFile().mkdirs();
        Files.write(new File(RecorderSession.LOG_PATH).toPath(), (System.currentTimeMillis() + " info Daemon recorder line for the test\n")
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String logs = get("/api/logs", car);
        assertTrue(logs, logs.contains("Strike stopped on thread main") && logs.contains("INFO  Daemon  recorder line for the test"));

        assertTrue(request("POST", "/api/report", car, FORM).contains("\"running\":true"));
        JSONObject status = finished();
        String name = status.getString("name");
        byte[] zip = download("/api/report/file");
        Map<String, String> entries = entries(zip);
        assertTrue(entries.get("report.txt"), entries.get("report.txt").startsWith("Owner's answers\nModel: Other"));
        assertTrue(entries.get("strike-log.txt").contains("Strike stopped on thread main"));
        assertTrue(entries.get("strike-log.txt").contains("recorder line for the test"));

        JSONObject saved = new JSONObject(body(request("POST", "/api/report/save", car, "")));
        assertArrayEquals(zip, Files.readAllBytes(new File(saved.getString("location"), "Strike/logs/" + name).toPath()));

        assertEquals("sent", send());
        File[] held = relayDir.listFiles((dir, file) -> file.endsWith(".zip"));
        assertEquals(1, held.length);
        assertArrayEquals(zip, Files.readAllBytes(held[0].toPath()));
        // The same zip again counts as sent without asking Relay.
        assertEquals("sent", send());
        assertEquals(1, relayDir.listFiles((dir, file) -> file.endsWith(".zip")).length);

        // A report cancelled at once stops, with its zip; Relay, past its limit, asks the next send to wait.
        request("POST", "/api/report", car, FORM);
        request("POST", "/api/report/cancel", car, "");
        finished();
        assertTrue(entries(download("/api/report/file")).get("report.txt").contains("the report was cancelled"));
        assertEquals("limited", send());
        ReportUploader uploader = app.services().hub.heldState;
        assertTrue(uploader.blockedUntil > ((Number) uploader.clock.get()).longValue() + 3000_000L);
        assertEquals(1, relayDir.listFiles((dir, file) -> file.endsWith(".zip")).length);
    }

    private JSONObject finished() throws Exception {
        JSONObject status = null;
        for (long end = System.currentTimeMillis() + 180000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            status = new JSONObject(body(get("/api/report", car)));
            if (!status.getBoolean("running")) {
                return status;
            }
        }
        throw new AssertionError("the report did not finish: " + status);
    }

    private String send() throws Exception {
        request("POST", "/api/report/send", car, "");
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            JSONObject status = new JSONObject(body(get("/api/report/send", car)));
            if (!status.getBoolean("sending")) {
                return status.getString("result");
            }
        }
        throw new AssertionError("the send did not end");
    }

    private byte[] download(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
        connection.setRequestProperty("Cookie", car);
        try {
            return connection.getInputStream().readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    private static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    private static Map<String, String> entries(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
