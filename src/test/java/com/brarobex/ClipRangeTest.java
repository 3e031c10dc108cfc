package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A Range request for a clip on internal storage answers 206 with just those bytes.
@RunWith(RobolectricTestRunner.class)
public class ClipRangeTest {
    @Test
    public void aRangeOfAClipAnswersThoseBytes() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        File clip = new File(Environment.getExternalStorageDirectory(), "Strike/clips/drive_20240102_030405.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        try {
            // The Range header rides after the cookie line; the first ask starts the volume scan and answers pending.
            String clipRange = "";
            for (long end = System.currentTimeMillis() + 30000; !clipRange.startsWith("HTTP/1.1 206")
                    && System.currentTimeMillis() < end; Thread.sleep(500)) {
                clipRange = get("/clips/" + clip.getName(), "strike_car=" + app.services().carAccess.helper + "\r\nRange: bytes=3-6");
            }
            assertTrue(clipRange, clipRange.startsWith("HTTP/1.1 206"));
            assertTrue(clipRange, clipRange.contains("Content-Range: bytes 3-6/10\r\n"));
            assertTrue(clipRange, clipRange.endsWith("\r\n\r\n3456"));
        } finally {
            clip.delete();
        }
    }
}
