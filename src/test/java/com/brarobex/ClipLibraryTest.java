package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// A clip on internal storage is listed, gives a picture, and its delete removes the file.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipLibraryTest {
    @Test
    public void aClipIsListedGivesAPictureAndIsDeleted() throws Exception {
        String cookie = "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper;
        File clip = new File(Environment.getExternalStorageDirectory(), "Strike/clips/drive_20240102_030405.mp4");
        clip.getParentFile().mkdirs();
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(clip, 10);
        for (int i = 0; i < 20; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        encoder.finish();
        try {
            // The first asks start the volume scan and the picture's making, and answer pending.
            String list = "";
            for (long end = System.currentTimeMillis() + 30000; !list.contains(clip.getName()) && System.currentTimeMillis() < end; Thread.sleep(500)) {
                list = get("/api/recording/clips", cookie);
            }
            assertTrue(list, list.contains(clip.getName()));
            String thumb = "";
            for (long end = System.currentTimeMillis() + 30000; !thumb.startsWith("HTTP/1.1 200") && System.currentTimeMillis() < end; Thread.sleep(500)) {
                thumb = get("/thumbs/" + clip.getName(), cookie);
            }
            assertTrue(thumb, thumb.startsWith("HTTP/1.1 200") && thumb.contains("image/jpeg"));
            // The answer carries the clip's length: 20 frames at 10 a second.
            Matcher duration = Pattern.compile("X-Clip-Duration-Ms: (\\d+)").matcher(thumb);
            assertTrue(thumb, duration.find() && Math.abs(Long.parseLong(duration.group(1)) - 2000) <= 100);
            String deleted = request("DELETE", "/api/recording/clips/" + clip.getName(), cookie, null);
            assertTrue(deleted, deleted.startsWith("HTTP/1.1 200"));
            assertFalse(clip.exists());
        } finally {
            clip.delete();
        }
    }
}
