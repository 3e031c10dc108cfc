package app.camera;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.StateSupplier;
import com.brarobex.daemon.CameraDaemon;

// The car's camera power notices in the log (a DiLink 5's AIS_PM lines) reach the daemon as its power state.
@RunWith(RobolectricTestRunner.class)
public class PreviewSessionTest {
    @Test
    public void theCarsCameraSleepInTheLogReachesTheDaemon() throws Exception {
        File log = new File(System.getProperty("adbd.state"), "logcat/main");
        log.getParentFile().mkdirs();
        long length = log.length();
        PreviewSession follower = (PreviewSession) new StateSupplier(22).get();
        Thread thread = new Thread(follower::follow);
        thread.start();
        try {
            for (long end = System.currentTimeMillis() + 10000; CameraDaemon.powerState.get() == null
                    && System.currentTimeMillis() < end; Thread.sleep(200)) {
                try (Writer out = new FileWriter(log, true)) {
                    out.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + "  1000  1000 I AIS_PM  : AIS_PM_SUSPEND\n");
                }
            }
            assertEquals(PowerState.SUSPEND, CameraDaemon.powerState.get());
        } finally {
            follower.stopped = true;
            Process logcat = FrameUtil.shellProcess;
            if (logcat != null) {
                logcat.destroy();
            }
            thread.join(10000);
            // The device's log is shared: the notices written here go again.
            try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
                file.setLength(length);
            }
        }
    }
}
