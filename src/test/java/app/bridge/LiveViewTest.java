package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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

// A viewer of the dashboard's live WebSocket gets the capabilities, then the daemon's H.264 stream from a key
// frame on with the cabin audio it asked for; a quality change restarts the stream at its bit rate, and the last
// viewer leaving stops it.
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    @After
    public void stop() {
        Adbd.stop();
    }

    @Test
    public void aViewerGetsTheCameraFromAKeyFrameOnAndItsSound() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-live/adbd"));
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        assertTrue(RecorderRevival.instance.revive(app));
        awaitDaemon();
        try (Socket viewer = new Socket("127.0.0.1", 8090); Socket audio = new Socket("127.0.0.1", 19888)) {
            viewer.setSoTimeout(60000);
            OutputStream out = viewer.getOutputStream();
            out.write(("GET /live?viewer=1&stream=front&audio=1 HTTP/1.1\r\nHost: 127.0.0.1:8090\r\nCookie: strike_car="
                    + app.services().carAccess.helper + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            DataInputStream in = new DataInputStream(viewer.getInputStream());
            String head = "";
            while (!head.endsWith("\r\n\r\n")) {
                head += (char) in.readUnsignedByte();
            }
            assertTrue(head, head.startsWith("HTTP/1.1 101"));
            assertEquals(1500000, new JSONObject(new String(frame(in, 1), StandardCharsets.UTF_8)).getInt("bitrateBps"));

            // The recording's audio, as its encoder sends it: the AAC config, then frames.
            DataOutputStream sound = new DataOutputStream(audio.getOutputStream());
            sound.writeByte(1);
            sound.writeLong(0L);
            sound.writeInt(2);
            sound.write(new byte[]{0x11, (byte) 0x90});
            sound.writeInt(48000);
            sound.writeInt(1);
            sound.writeInt(64000);
            // Video comes as a flags byte, a time and an access unit: first the SPS and PPS, then a key frame.
            int video = 0;
            int audioFlags = 0;
            for (int count = 0; video < 2 || audioFlags != 12; count++) {
                sound.writeByte(2);
                sound.writeLong(count * 21333L);
                sound.writeInt(4);
                sound.write(new byte[]{0x21, 0x10, 0, 0});
                sound.flush();
                byte[] data = frame(in, 2);
                if ((data[0] & 12) != 0) {
                    audioFlags |= data[0] & (audioFlags == 0 ? 4 : 12);
                } else {
                    assertEquals(video == 0 ? 2 : 1, data[0]);
                    assertEquals(video == 0 ? 7 : 5, data[13] & 31);
                    video++;
                }
            }

            sendText(out, "{\"op\":\"quality\",\"quality\":\"low\"}");
            JSONObject changed;
            do {
                changed = new JSONObject(new String(frame(in, 1), StandardCharsets.UTF_8));
            } while (!"quality".equals(changed.optString("op")));
            assertEquals(750000, changed.getInt("bitrateBps"));
            for (long end = System.currentTimeMillis() + 20000; !restartedAt(750000) && System.currentTimeMillis() < end; ) {
                frame(in, 2);
            }
            assertTrue(restartedAt(750000));
            assertEquals("front", command("{\"cmd\":\"status\"}").getString("liveView"));
        }
        boolean live = true;
        for (long end = System.currentTimeMillis() + 20000; live && System.currentTimeMillis() < end; Thread.sleep(200)) {
            live = command("{\"cmd\":\"status\"}").getBoolean("live");
        }
        assertFalse(live);
    }

    static boolean restartedAt(int bitrate) {
        return CameraDaemon.lensSession.renderer != null && CameraDaemon.lensSession.renderer.bitrate == bitrate
                && CameraDaemon.lensSession.lastUpdate > 0;
    }

    // The payload of the next WebSocket frame, skipping frames of other opcodes.
    static byte[] frame(DataInputStream in, int opcode) throws IOException {
        while (true) {
            int first = in.readUnsignedByte();
            long length = in.readUnsignedByte() & 127;
            length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
            byte[] data = new byte[(int) length];
            in.readFully(data);
            if ((first & 15) == opcode) {
                return data;
            }
        }
    }

    static void sendText(OutputStream out, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0x81;
        frame[1] = (byte) (0x80 | data.length);
        // A zero mask leaves the payload as it is.
        System.arraycopy(data, 0, frame, 6, data.length);
        out.write(frame);
        out.flush();
    }

    static JSONObject command(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 19886)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
        }
    }

    static void awaitDaemon() throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                command("{\"cmd\":\"status\"}");
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }
}
