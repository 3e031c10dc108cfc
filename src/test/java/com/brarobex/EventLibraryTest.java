package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// An event clip with its sidecar and picture is listed with what was seen, plays with Range, shows its picture,
// and its delete removes all three files.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLibraryTest {
    @Test
    public void anEventIsListedPlaysShowsItsPictureAndIsDeleted() throws Exception {
        String cookie = "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper;
        File events = new File(Environment.getExternalStorageDirectory(), "Strike/events");
        File clip = new File(events, "event_20240102_030405.mp4");
        File sidecar = new File(events, "event_20240102_030405.json");
        File hero = new File(events, "event_20240102_030405.jpg");
        events.mkdirs();
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(clip, 10);
        for (int i = 0; i < 20; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        encoder.finish();
        Files.write(sidecar.toPath(), ("{\"seen\":\"person\",\"score\":0.5,\"distance\":\"near\",\"heroCamera\":\"left\","
                + "\"marks\":[{\"atMs\":1000,\"seen\":\"person\",\"distance\":\"near\"}]}").getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream out = new FileOutputStream(hero)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        try {
            String list = "";
            for (long end = System.currentTimeMillis() + 30000; !list.contains(clip.getName()) && System.currentTimeMillis() < end; Thread.sleep(500)) {
                list = get("/api/surveillance/events", cookie);
            }
            assertTrue(list, list.startsWith("HTTP/1.1 200") && list.contains("\"seen\":\"person\"")
                    && list.contains("\"score\":0.5") && list.contains("\"atMs\":1000"));
            String range = get("/events/" + clip.getName(), cookie + "\r\nRange: bytes=0-3");
            assertTrue(range, range.startsWith("HTTP/1.1 206") && range.contains("Content-Range: bytes 0-3/" + clip.length() + "\r\n"));
            String picture = "";
            for (long end = System.currentTimeMillis() + 30000; !picture.startsWith("HTTP/1.1 200") && System.currentTimeMillis() < end; Thread.sleep(500)) {
                picture = get("/heroes/" + clip.getName(), cookie);
            }
            assertTrue(picture, picture.startsWith("HTTP/1.1 200") && picture.contains("image/jpeg"));
            String deleted = request("DELETE", "/api/surveillance/events/" + clip.getName(), cookie, null);
            assertTrue(deleted, deleted.startsWith("HTTP/1.1 200"));
            assertFalse(clip.exists() || sidecar.exists() || hero.exists());
        } finally {
            clip.delete();
            sidecar.delete();
            hero.delete();
        }
    }
}
