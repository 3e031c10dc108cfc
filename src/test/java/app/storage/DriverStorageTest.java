package app.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.device.SettingsStore;
import app.device2.ShellExecutor;
import stubs.adbd.Adbd;

import static app.storage.ClipRecordingTest.awaitCommand;
import static app.storage.ClipRecordingTest.command;
import static app.storage.ClipRecordingTest.pass;
import static app.vehicle.VehicleReadingTest.car;
import static com.brarobex.DashboardServerTest.request;

// With a driver user in the settings (storage.driverUser, as the app's storage request writes it) and the clips
// folder in that user's storage, the daemon records its drive clips through that user's media service, and moves the
// clips left in system storage there.
@RunWith(RobolectricTestRunner.class)
public class DriverStorageTest {
    private String clipsDir;

    @After
    public void stopDaemon() throws Exception {
        command("{\"cmd\":\"shutdown\"}");
        ShellExecutor shell = ((StrikeApp) RuntimeEnvironment.getApplication()).shell;
        new PreferenceAction(0, shell).d(-1);
        SettingsStore.write(shell, "storage.clipsDir", clipsDir, false);
        DriverUserStorage.applyDriverUser();
        Adbd.stop();
    }

    @Test
    public void clipsGoToTheDriversStorage() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        assertTrue(request("GET", "/api/recording/settings", "strike_car=" + app.services().carAccess.helper, null).startsWith("HTTP/1.1 200"));
        // The app's own choice of folder, made at its start, is in.
        app.services().executor.submit(() -> { }).get();
        clipsDir = SettingsStore.getString("storage.clipsDir", "");
        File storage = new File(System.getProperty("strike.storageDir"));
        File left = new File(storage, "emulated/0/Strike/clips/drive_20250101_120000.mp4");
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), new byte[4096]);
        left.setLastModified(System.currentTimeMillis() - 120000L);
        assertTrue((Boolean) new PreferenceAction(0, app.shell).d(10));
        assertTrue(SettingsStore.write(app.shell, "storage.clipsDir", new File(storage, "emulated/10/Strike/clips").getPath(), false));
        assertTrue(RecorderRevival.instance.revive(app));
        awaitCommand("{\"cmd\":\"status\"}");
        File clips = new File(Adbd.defaultStateDir(), "users/10/Strike/clips");
        File moved = new File(clips, left.getName());
        car("gear", "D");
        car("acc", "on");
        File[] open = null;
        for (long end = System.currentTimeMillis() + 60000; (open == null || open.length == 0 || !moved.isFile()) && System.currentTimeMillis() < end; pass(500)) {
            open = clips.listFiles((dir, name) -> name.startsWith(".pending-drive_") && name.endsWith(".mp4.tmp"));
        }
        assertTrue("no clip was opened in the driver's storage", open != null && open.length == 1);
        assertTrue("the clip in system storage did not move", moved.isFile() && !left.exists());
        pass(5000);
        car("acc", "off");
        File clip = new File(clips, open[0].getName().replace(".pending-", "").replace(".tmp", ""));
        for (long end = System.currentTimeMillis() + 60000; !clip.isFile() && System.currentTimeMillis() < end; pass(500)) {
        }
        try (SeekableByteChannel channel = NIOUtils.readableChannel(clip)) {
            assertTrue(MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalFrames() > 10);
        }
        assertFalse(new File(storage, "emulated/10/Strike/clips/" + clip.getName()).exists());
    }
}
