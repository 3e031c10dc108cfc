package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.OnlinePairingTest.online;
import static com.brarobex.OnlinePairingTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.DaemonClient;
import stubs.adbd.Adbd;
import stubs.cloud.Cloud;
import stubs.phone.Link;
import stubs.phone.Phone;

// With Strike Services on, a paired phone connects through signalling and the relay; over its control channel
// it gets the status and the clip library, reads a clip's byte range through the media socket, has the clip deleted,
// gets an event's bands and watches the live stream.
@RunWith(RobolectricTestRunner.class)
public class PhoneLinkTest {
    /** The adbd and cloud stand-ins, as NotificationDeliveryTest needs them too. */
    @BeforeClass
    public static void startHosts() throws Exception {
        Adbd.start();
        Cloud.start();
    }

    @AfterClass
    public static void stopHosts() {
        Cloud.stop();
        Adbd.stop();
    }

    /** Asks until the answer is no longer pending. */
    private static JSONObject ask(Link link, JSONObject request, String part) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(500)) {
            JSONObject reply = link.request(new JSONObject(request.toString()), 10000L);
            JSONObject payload = reply.optJSONObject(part);
            if (System.currentTimeMillis() > end || !"pending".equals(reply.optString("error")) && (payload == null || !payload.has("pending"))) {
                return reply;
            }
        }
    }

    @Test
    public void aPairedPhoneReadsTheCarsClipsOverItsLink() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        File root = new File(Environment.getExternalStorageDirectory(), "Strike");
        File clip = new File(root, "clips/drive_20240102_030405.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        File event = new File(root, "events/event_20240102_030405.mp4");
        event.getParentFile().mkdirs();
        Files.write(event.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(root, "events/event_20240102_030405.json").toPath(), ("{\"seen\":\"person\",\"score\":0.9,\"marks\":"
                + "[{\"atMs\":1000,\"seen\":\"person\"},{\"atMs\":20000,\"seen\":\"car\"}]}").getBytes(StandardCharsets.UTF_8));
        assertTrue(RecorderRevival.instance.revive(app));
        Phone phone = OnlinePairingTest.paired(car);
        Link link = new Link(phone);
        try {
            online(car, "action=toggle&enabled=true");
            for (long end = System.currentTimeMillis() + 60000; !get("/api/online", car).contains("\"state\":\"ready\"")
                    && System.currentTimeMillis() < end; pass(500)) {
            }
            assertTrue(get("/api/online", car).contains("\"state\":\"ready\""));
            assertTrue(link.connect(30000L));
            assertTrue(link.request(new JSONObject().put("op", "status"), 10000L).getBoolean("ok"));

            JSONObject clips = ask(link, new JSONObject().put("op", "clips").put("collection", "recording").put("start", 0).put("limit", 50)
                    .put("revision", ""), "clips").getJSONObject("clips");
            // The daemon records drive clips beside it while the car is on.
            String revision = null;
            for (int i = 0; i < clips.getJSONArray("clips").length(); i++) {
                JSONObject listed = clips.getJSONArray("clips").getJSONObject(i);
                if (clip.getName().equals(listed.getString("id"))) {
                    revision = listed.getString("clipRevision");
                }
            }
            assertNotNull(clips.toString(), revision);
            // A byte range of the clip through the cloud's media socket: its frames carry the request id's 16 bytes first.
            link.range("recording", clip.getName(), revision, "bytes=2-5");
            JSONObject opened = link.await("opened", System.currentTimeMillis() + 15000);
            assertNotNull(link.signals.toString(), opened);
            byte[] range = link.media.poll(10, TimeUnit.SECONDS);
            assertEquals("2345", new String(range, 16, range.length - 16, StandardCharsets.US_ASCII));
            JSONObject deleted = link.request(new JSONObject().put("op", "clip.delete").put("collection", "recording").put("clip", clip.getName())
                    .put("location", clips.getString("location")).put("storageRevision", clips.getLong("storageRevision")).put("revision", revision), 10000L);
            assertTrue(deleted.toString(), deleted.getBoolean("ok"));

            // An event's bands: its sidecar's marks, a span each, for the revision the event library gave.
            JSONObject events = ask(link, new JSONObject().put("op", "clips").put("collection", "surveillance").put("start", 0).put("limit", 50)
                    .put("revision", ""), "clips").getJSONObject("clips");
            JSONObject bands = link.request(new JSONObject().put("op", "event.bands").put("clip", event.getName()).put("start", 0).put("limit", 50)
                    .put("revision", events.getJSONArray("events").getJSONObject(0).getString("clipRevision")), 10000L);
            assertEquals(bands.toString(), 2, bands.getJSONObject("bands").getJSONArray("bands").length());

            // Live: the daemon's encoder's stream comes on the live channel: video packets ('V'), a key frame first,
            // whose access unit opens with the SPS.
            JSONObject live = link.request(new JSONObject().put("op", "live.start").put("quality", "low"), 10000L);
            assertEquals(live.toString(), "starting", live.getString("state"));
            byte[] packet = link.live.poll(30, TimeUnit.SECONDS);
            assertEquals(86, packet[1]);
            assertEquals(1, packet[20]);
            assertEquals(7, packet[33] & 31);
            // The phone, its last viewer, stopping it stops the daemon's stream.
            link.request(new JSONObject().put("op", "live.stop"), 10000L);
            JSONObject status = new JSONObject().put("cmd", "status");
            for (long end = System.currentTimeMillis() + 20000; DaemonClient.sendRequest(status, 2500).getBoolean("live")
                    && System.currentTimeMillis() < end; Thread.sleep(200)) {
            }
            assertFalse(DaemonClient.sendRequest(status, 2500).getBoolean("live"));
        } finally {
            link.close();
            phone.close();
            clip.delete();
            event.delete();
        }
    }
}
