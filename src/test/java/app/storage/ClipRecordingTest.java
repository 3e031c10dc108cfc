package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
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

import static app.vehicle.VehicleReadingTest.car;
import static com.brarobex.DashboardServerTest.request;

// With the ignition on, and out of P under the "driving" mode, the daemon records the camera's pictures through
// the hardware encoder, and with recording.audio on the cabin microphone's sound as AAC, into a drive clip, which it
// publishes as a playable MP4 once the ignition goes off.
@RunWith(RobolectricTestRunner.class)
public class ClipRecordingTest {
    @After
    public void stopDaemon() throws Exception {
        request("POST", "/api/recording/settings", "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper,
                "key=recording.audio&value=false");
        request("POST", "/api/recording/settings", "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper,
                "key=recording.mode&value=continuous");
        command("{\"cmd\":\"shutdown\"}");
        Adbd.stop();
    }

    @Test
    public void theIgnitionRecordsAPlayableDriveClip() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String cookie = "strike_car=" + app.services().carAccess.helper;
        assertTrue(request("POST", "/api/recording/settings", cookie, "key=recording.audio&value=true").startsWith("HTTP/1.1 200"));
        assertTrue(request("POST", "/api/recording/settings", cookie, "key=recording.mode&value=driving").startsWith("HTTP/1.1 200"));
        assertTrue(RecorderRevival.instance.revive(app));
        File clips = CameraDaemon.configuredDir("storage.clipsDir");
        assertEquals("ok", awaitCommand("{\"cmd\":\"status\"}").getString("status"));
        // Under the "driving" mode the ignition alone records nothing: the car must leave P.
        car("gear", "P");
        car("acc", "on");
        pass(5000);
        assertFalse(command("{\"cmd\":\"status\"}").getBoolean("recording"));
        car("gear", "D");
        File[] open = null;
        for (long end = System.currentTimeMillis() + 60000; (open == null || open.length == 0) && System.currentTimeMillis() < end; pass(500)) {
            open = clips.listFiles((dir, name) -> name.startsWith("drive_") && name.endsWith(".mp4.tmp"));
        }
        assertTrue("no clip was opened", open != null && open.length == 1);
        assertTrue(command("{\"cmd\":\"status\"}").getBoolean("recording"));
        pass(8000);
        car("acc", "off");
        File clip = new File(clips, open[0].getName().replace(".tmp", ""));
        for (long end = System.currentTimeMillis() + 60000; !clip.isFile() && System.currentTimeMillis() < end; pass(500)) {
        }
        assertTrue(clip.getName().matches("drive_\\d{8}_\\d{6}\\.mp4") && clip.isFile());
        try (SeekableByteChannel channel = NIOUtils.readableChannel(clip)) {
            assertTrue(MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta().getTotalFrames() > 10);
        }
        try (SeekableByteChannel channel = NIOUtils.readableChannel(clip)) {
            // The cabin's hum, decoded.
            DemuxerTrack sound = MP4Demuxer.createMP4Demuxer(channel).getAudioTracks().get(0);
            Decoder decoder = new Decoder(NIOUtils.toArray(sound.getMeta().getCodecPrivate()));
            SampleBuffer pcm = new SampleBuffer();
            long loud = 0;
            for (int i = 0; i < 20; i++) {
                // jcodec's demuxer puts a 7-byte ADTS header before each AAC frame.
                ByteBuffer frame = sound.nextFrame().getData();
                decoder.decodeFrame(NIOUtils.toArray((ByteBuffer) frame.position(frame.position() + 7)), pcm);
                ByteBuffer samples = ByteBuffer.wrap(pcm.getData());
                while (samples.remaining() >= 2) {
                    loud += Math.abs(samples.getShort()) > 1000 ? 1 : 0;
                }
            }
            assertTrue(loud > 10000);
        }
        try (SeekableByteChannel channel = NIOUtils.readableChannel(clip)) {
            Picture first = FrameGrab.createFrameGrab(channel).getNativeFrame();
            assertNotNull(first);
            assertTrue(first.getCroppedWidth() > 0 && first.getCroppedHeight() > 0);
        }
    }

    // Real time passes for the daemon's threads, and the main looper's clock, which SystemClock reads, follows it.
    public static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L));
        }
    }

    public static JSONObject awaitCommand(String line) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                return command(line);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    public static JSONObject command(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 19886)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
    }
}
