package app.storage;

import static app.storage.ClipRecordingTest.awaitCommand;
import static app.storage.ClipRecordingTest.command;
import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;
import com.brarobex.daemon.CameraDaemon;

import app.device2.ShellExecutor;
import stubs.adbd.Adbd;

// The daemon and the recording settings list internal storage, the SD card and the USB stick with their sizes,
// and choosing the stick points the clips folder at it.
@RunWith(RobolectricTestRunner.class)
public class VolumesTest {
    @After
    public void stopDaemon() throws Exception {
        // The other tests keep their clips on internal storage.
        request("POST", "/api/recording/settings", "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper,
                "key=storage.location&value=internal");
        command("{\"cmd\":\"shutdown\"}");
        card("remove", "usb");
        Adbd.stop();
    }

    @Test
    public void theCardsAreListedWithSizesAndOneCanBeChosen() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        card("insert", "sd");
        card("insert", "usb");
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        assertTrue(RecorderRevival.instance.revive(app));
        String listing = awaitCommand("{\"cmd\":\"volumes\"}").getString("listing");
        assertTrue(listing, listing.contains("public:179,1 mounted 1A2B-3C4D") && listing.contains("public:8,1 mounted 5E6F-7A8B"));
        String cookie = "strike_car=" + app.services().carAccess.helper;
        JSONArray volumes = null;
        // The sizes are measured off the request thread; the first answers may not have them yet.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            volumes = new JSONObject(body(get("/api/recording/settings", cookie))).getJSONArray("volumes");
            if (volumes.length() == 3 && volumes.getJSONObject(2).optBoolean("mounted") && volumes.getJSONObject(2).has("totalMb")) {
                break;
            }
        }
        for (int i = 0; i < 3; i++) {
            JSONObject volume = volumes.getJSONObject(i);
            assertEquals(new String[] {"internal", "sd", "usb"}[i], volume.getString("location"));
            assertTrue(volume.toString(), volume.getBoolean("mounted") && volume.getInt("totalMb") > 0 && volume.getInt("freeMb") > 0);
        }
        assertTrue(request("POST", "/api/recording/settings", cookie, "key=storage.location&value=usb").startsWith("HTTP/1.1 200"));
        File clips = new File(Adbd.defaultStateDir(), "storage/5E6F-7A8B/Strike/clips").getCanonicalFile();
        for (long end = System.currentTimeMillis() + 10000; !clips.equals(CameraDaemon.configuredDir("storage.clipsDir")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
        }
        assertEquals(clips, CameraDaemon.configuredDir("storage.clipsDir"));
    }

    public static void card(String action, String name) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("stubs/bin/card", action, name);
        builder.environment().put("ADBD_STATE_DIR", Adbd.defaultStateDir().getPath());
        assertEquals(0, builder.start().waitFor());
    }

    static String body(String response) {
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }
}
