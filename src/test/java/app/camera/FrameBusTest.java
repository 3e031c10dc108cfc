package app.camera;

import static com.brarobex.daemon.CameraDaemonTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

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

// The daemon the app launches opens the car's camera and its pictures flow through the frame bus.
@RunWith(RobolectricTestRunner.class)
public class FrameBusTest {
    // Real time passes for the daemon's threads, and the main looper's clock follows it.
    static JSONObject statusAfter(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return command("{\"cmd\":\"status\"}");
    }

    @After
    public void stop() {
        Adbd.stop();
    }

    @Test
    public void theCarsCameraPicturesFlowThroughTheBus() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-frames/adbd"));
        assertTrue(RecorderRevival.instance.revive((StrikeApp) RuntimeEnvironment.getApplication()));
        JSONObject status = null;
        // A live viewer needs the camera.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                assertEquals("ok", command("{\"cmd\":\"live.start\",\"view\":\"front\"}").getString("status"));
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            try {
                status = statusAfter(500);
                if (status.optLong("frames") > 0) break;
            } catch (IOException e) {
                // not up yet
            }
        }
        long first = status.getLong("frames");
        assertTrue(first > 0);
        assertEquals("mosaic", status.getJSONObject("camera").getString("cameraLayout"));
        assertTrue(statusAfter(2000).getLong("frames") > first);

        // A read-back of the bus gets the camera's picture: the strip's front view is blue, its rear view orange.
        FrameBus bus = CameraDaemon.frameBus;
        FrameSink sink = new FrameSink(100L, 0);
        assertTrue(sink.start(bus));
        try {
            statusAfter(1500);
            FrameBuffer frame = sink.sessionBinding;
            assertEquals(64, frame.width);
            int front = 0;
            int rear = 0;
            for (int x = 0; x < 16; x++) {
                front += tint(frame.data, x) < -50 ? 1 : 0;
                rear += tint(frame.data, x + 16) > 50 ? 1 : 0;
            }
            assertTrue(front >= 12 && rear >= 12);
        } finally {
            sink.stop(bus);
        }
    }

    // Red less blue of a pixel in the top row.
    static int tint(byte[] rgba, int x) {
        return (rgba[x * 4] & 255) - (rgba[x * 4 + 2] & 255);
    }
}
