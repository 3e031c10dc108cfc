package com.brarobex;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's own server on :8090 answers the car's screen, and a browser without the access code is
// turned away.
@RunWith(RobolectricTestRunner.class)
public class DashboardServerTest {
    public static String get(String path, String cookie) throws Exception {
        return request("GET", path, cookie, null);
    }

    public static String request(String method, String path, String cookie, String form) throws Exception {
        byte[] body = form != null ? form.getBytes(StandardCharsets.UTF_8) : new byte[0];
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket socket = new Socket("127.0.0.1", 8090)) {
                socket.setSoTimeout(60000);
                OutputStream out = socket.getOutputStream();
                out.write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1:8090\r\n" + (cookie != null ? "Cookie: " + cookie + "\r\n" : "")
                        + (form != null ? "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length + "\r\n" : "")
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @Test
    public void theCarScreenGetsTheStatusAndABrowserNeedsTheCode() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String status = get("/api/status", "strike_car=" + app.services().carAccess.helper);
        assertTrue(status, status.startsWith("HTTP/1.1 200"));
        assertTrue(status, status.contains("\"daemons\""));
        assertTrue(get("/api/status", null).startsWith("HTTP/1.1 401"));
        assertTrue(get("/api/access", null).contains("\"authenticated\":false"));
    }
}
