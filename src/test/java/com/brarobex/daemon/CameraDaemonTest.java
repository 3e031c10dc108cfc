package com.brarobex.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import app.device2.ShellExecutor;
import app.report.RecorderSession;
import stubs.adbd.Adbd;

// The app launches the camera daemon through the shell, and the daemon answers its command port.
@RunWith(RobolectricTestRunner.class)
public class CameraDaemonTest {
    public static JSONObject command(String line) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 19886)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A daemon going down may take the connection and close it unanswered.
            if (reply == null) throw new EOFException("no answer");
            return new JSONObject(reply);
        }
    }

    @Test
    public void theAppLaunchesTheDaemonWhichAnswersItsCommands() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-daemon/adbd"));
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        assertTrue(RecorderRevival.instance.revive(app));
        assertEquals("ok", awaitStatus().getString("status"));
        assertEquals("error", command("{\"cmd\":\"no.such.command\"}").getString("status"));
        long log = new File(RecorderSession.LOG_PATH).length();
        assertEquals("ok", command("{\"cmd\":\"shutdown\"}").getString("status"));
        // It goes down, and the recorder's watchdog script launches it again once it has ended.
        boolean down = false;
        for (long end = System.currentTimeMillis() + 30000; !down && System.currentTimeMillis() < end; Thread.sleep(100)) {
            try {
                command("{\"cmd\":\"status\"}");
            } catch (IOException e) {
                down = true;
            }
        }
        assertTrue(down);
        assertEquals("ok", awaitStatus().getString("status"));
        // The first one's end let its ports go: the new one serves live packets.
        for (long end = System.currentTimeMillis() + 10000; !CameraChoiceTest.logSince(log).contains("live packets on"); Thread.sleep(200)) {
            assertTrue(CameraChoiceTest.logSince(log), System.currentTimeMillis() < end);
        }
    }

    static JSONObject awaitStatus() throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                return command("{\"cmd\":\"status\"}");
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }
}
