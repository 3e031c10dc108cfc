package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.brarobex.MainActivity;

import app.device2.ShellExecutor;
import stubs.adbd.Adbd;

// With the shell's adbd gone the home screen shows its connection-problem card, and "Try again" connects once
// adbd is back.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ConnectionCardTest {
    private static void runFor(long millis, ConnectionBanner banner, ConnectionState until) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; banner.state != until && System.currentTimeMillis() < end; ) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L));
        }
    }

    @Test
    public void theCardShowsWithoutTheShellAndTryAgainReconnects() throws Exception {
        Adbd.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectionBanner banner = controller.get().homeScreen.scheduler;
        runFor(30000L, banner, ConnectionState.PROBLEM);
        assertEquals(ConnectionState.PROBLEM, banner.state);
        assertNotNull(banner.problem);
        assertEquals("Try again", banner.view.retryButton.getText().toString());

        Adbd.start(ShellExecutor.PORT, new File("target/test-card/adbd"));
        banner.view.retryButton.performClick();
        runFor(30000L, banner, ConnectionState.CONNECTED);
        assertEquals(ConnectionState.CONNECTED, banner.state);
        controller.pause().stop().destroy();
    }
}
