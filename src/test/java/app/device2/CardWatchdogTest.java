package app.device2;

import static app.storage.ClipRecordingTest.awaitCommand;
import static app.storage.ClipRecordingTest.command;
import static app.storage.ClipRecordingTest.pass;
import static app.storage.VolumesTest.card;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;
import com.brarobex.daemon.CameraDaemon;

import stubs.adbd.Adbd;

// A card chosen for the clips that stops taking writes, and that the car unmounts, is mounted again by the
// daemon's card watchdog, and the storage trace records both. The watchdog's clock is SystemClock, which the main
// looper's turns move on.
@RunWith(RobolectricTestRunner.class)
public class CardWatchdogTest {
    @After
    public void stopDaemon() throws Exception {
        // The other tests keep their clips on internal storage.
        request("POST", "/api/recording/settings", "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper,
                "key=storage.location&value=internal");
        command("{\"cmd\":\"shutdown\"}");
        card("insert", "sd");
        Adbd.stop();
    }

    @Test
    public void aBrokenCardIsRemountedAndTraced() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        card("insert", "sd");
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String cookie = "strike_car=" + app.services().carAccess.helper;
        assertTrue(request("POST", "/api/recording/settings", cookie, "key=storage.location&value=sd").startsWith("HTTP/1.1 200"));
        assertTrue(RecorderRevival.instance.revive(app));
        awaitCommand("{\"cmd\":\"status\"}");
        File clips = CameraDaemon.configuredDir("storage.clipsDir");
        assertTrue(String.valueOf(clips), clips.getPath().contains("1A2B-3C4D"));
        // As after a first clip.
        clips.mkdirs();
        File trace = CameraDaemon.storageTrace.traceFile;
        long from = trace.length();
        card("break", "sd");
        String traced = "";
        for (long end = System.currentTimeMillis() + 120000; !traced.contains("passed its check again") && System.currentTimeMillis() < end; pass(1000)) {
            traced = trace.isFile() ? new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8).substring((int) from) : "";
        }
        assertTrue(traced, traced.contains("card 1a2b-3c4d failed its check"));
        assertTrue(traced, traced.contains("card 1a2b-3c4d passed its check again"));
        assertTrue(awaitCommand("{\"cmd\":\"volumes\"}").getString("listing").contains("public:179,1 mounted 1A2B-3C4D"));
        assertTrue(clips.isDirectory());
    }
}
