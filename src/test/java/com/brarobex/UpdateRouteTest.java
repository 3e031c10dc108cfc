package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device2.ShellExecutor;
import stubs.adbd.Adbd;
import stubs.release.ReleaseHost;

// A newer release on the release host is found, downloaded, verified and installed through the shell's pm, after
// which the app reports the new version and no update; an APK on another host, or changed since it was published, is
// refused.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateHost.ArchiveSigners.class)
public class UpdateRouteTest {
    @BeforeClass
    public static void startReleaseHost() throws Exception {
        System.setProperty("stubs.release.dir", "target/test-update/release");
        UpdateHost.start("1.1", 2);
    }

    @AfterClass
    public static void stop() throws Exception {
        ReleaseHost.stop();
        Adbd.stop();
    }

    static String await(String car, String action, String... expected) throws Exception {
        String updates = request("POST", "/api/updates", car, "action=" + action);
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(300)) {
            updates = get("/api/updates", car);
            boolean all = true;
            for (String text : expected) {
                all &= updates.contains(text);
            }
            if (all) {
                return updates;
            }
        }
        throw new AssertionError(action + ": " + updates);
    }

    @Test
    public void aNewerReleaseIsInstalledAndAChangedOrForeignApkRefused() throws Exception {
        Adbd.start(ShellExecutor.PORT, new File("target/test-update/adbd"));
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        UpdateHost.signInstalledApp(app);
        String car = "strike_car=" + app.services().carAccess.helper;

        ReleaseHost.publish("1.1", 2, "https://mirror.example/Strike.apk");
        await(car, "check", "\"available\":true", "\"latest\":\"1.1\"", "\"busy\":false");
        assertTrue(get("/api/status", car).contains("\"available\":true"));
        await(car, "download", "\"message\":\"The update is not on a GitHub release host\"", "\"busy\":false");

        ReleaseHost.publish("1.1", 2, null);
        try (RandomAccessFile apk = new RandomAccessFile("target/test-update/release/1.1/Strike.apk", "rw")) {
            apk.seek(100);
            apk.write(apk.read() ^ 1);
        }
        await(car, "check", "\"available\":true", "\"busy\":false");
        await(car, "download", "\"message\":\"The APK changed. Download it again\"", "\"ready\":false");

        ReleaseHost.publish("1.1", 2, null);
        await(car, "check", "\"available\":true", "\"busy\":false");
        String ready = await(car, "download", "\"ready\":true");
        assertTrue(ready, ready.matches("(?s).*\"downloadedBytes\":(\\d+),\"bytes\":\\1,.*"));
        await(car, "install&confirmed=true", "\"current\":\"1.1\"", "\"available\":false", "\"phase\":\"idle\"");
    }
}
