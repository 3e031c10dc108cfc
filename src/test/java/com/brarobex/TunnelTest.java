package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.OnlinePairingTest.online;
import static com.brarobex.OnlinePairingTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adbd.Adbd;

// Remote access through cloudflared with its tunnel's token reaches "ready" with the public URL and carries a
// request to the dashboard; a token the account does not know shows the code's message; zrok does the same with the
// account token and a reserved name.
@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    @BeforeClass
    public static void startAdbd() throws Exception {
        Adbd.start();
    }

    @AfterClass
    public static void stopAdbd() {
        Adbd.stop();
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return output;
    }

    /** The online status once its key has that value (or after a minute). */
    private static JSONObject await(String car, String key, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ; pass(500)) {
            String answer = get("/api/online", car);
            JSONObject status = new JSONObject(answer.substring(answer.indexOf("\r\n\r\n") + 4));
            if (status.optString(key).equals(value) || System.currentTimeMillis() > end) {
                return status;
            }
        }
    }

    /** A page of the dashboard, asked through a tunnel's public edge. */
    private static String through(String edge) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + edge + "/api/access").openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void save(String car, String method, String name, String secret) throws Exception {
        online(car, "action=save&method=" + method + "&name=" + name + "&mode=always&secret=" + URLEncoder.encode(secret, "UTF-8"));
    }

    @Test
    public void aTunnelCarriesTheDashboardAndABadTokenIsShown() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/lib").getAbsolutePath();
        String car = "strike_car=" + app.services().carAccess.helper;
        try {
            save(car, "cloudflare", "car.example.com", run("stubs/lib/libcloudflared.so", "tunnel", "create", "car.example.com"));
            online(car, "action=toggle&enabled=true");
            assertEquals("https://car.example.com/", await(car, "state", "ready").getString("url"));
            assertTrue(through("127.0.0.6").contains("\"authenticated\""));

            String unknown = "{\"a\":\"account\",\"t\":\"" + UUID.randomUUID() + "\",\"s\":\"c2VjcmV0c2VjcmV0c2VjcmV0\"}";
            save(car, "cloudflare", "car.example.com", Base64.getEncoder().encodeToString(unknown.getBytes(StandardCharsets.UTF_8)));
            String rejected = "Cloudflare rejected the token. Update the setup";
            assertEquals(rejected, await(car, "message", rejected).getString("message"));

            save(car, "zrok", "mycar.share.zrok.io", run("stubs/lib/libzrok.so", "invite"));
            assertEquals("https://mycar.share.zrok.io/", await(car, "state", "ready").getString("url"));
            assertTrue(through("127.0.0.7").contains("\"authenticated\""));
            // zrok's refusal comes from setting up its environment, before the share runs.
            save(car, "zrok", "mycar.share.zrok.io", UUID.randomUUID().toString());
            String refused = "zrok rejected the account token. Update the setup";
            assertEquals(refused, await(car, "message", refused).getString("message"));
        } finally {
            // The tunnel program stops with remote access.
            online(car, "action=toggle&enabled=false");
            await(car, "state", "off");
        }
    }
}
