package app.device2;

import static app.vehicle.VehicleReadingTest.await;
import static app.vehicle.VehicleReadingTest.car;
import static app.vehicle.VehicleReadingTest.command;
import static app.vehicle.VehicleReadingTest.logSince;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import stubs.adbd.Adbd;

// On a DiLink 100 head unit: parked power writes the parked rails to BYD's power and special devices, and the
// sentry heartbeat keeps the car awake while parked and winds down once ACC comes on.
@RunWith(RobolectricTestRunner.class)
public class KeepAwakeTest {
    static String read(File file) throws Exception {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void parkedPowerWritesTheRailsAndTheHeartbeatRunsUntilAcc() throws Exception {
        File writes = new File(Adbd.defaultStateDir(), "car/log/writes");
        writes.delete();
        System.setProperty("car.platform", "dilink100");
        try {
            Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
            File log = new File(Paths.baseDir, "strike_cam.log");
            long logStart = log.length();
            assertTrue(RecorderRevival.instance.revive((StrikeApp) RuntimeEnvironment.getApplication()));
            await(60000, () -> command("{\"cmd\":\"status\"}"), reply -> Boolean.FALSE.equals(reply.opt("accOn")));

            command("{\"cmd\":\"power.parked\"}");
            String agreed = await(30000, () -> logSince(log, logStart), text -> text.contains(" debug KeepAwake the car agreed to stay awake"));
            assertTrue(agreed, agreed.contains(" debug KeepAwake the car agreed to stay awake for surveillance"));
            String held = read(writes);
            assertTrue(held, held.contains(" power 1 1\n") && held.contains(" special 2 1\n") && held.contains(" power 633339928 1\n"));

            // Once the writes pause for 2 s the heartbeat has stopped: while it runs it pings every 500 ms.
            car("acc", "on");
            long[] changedAt = {System.currentTimeMillis(), 0};
            String stopped = await(30000, () -> read(writes), text -> {
                if (text.length() != changedAt[1]) {
                    changedAt[0] = System.currentTimeMillis();
                    changedAt[1] = text.length();
                }
                return System.currentTimeMillis() - changedAt[0] > 2000;
            });
            String after = stopped.substring(held.length());
            assertTrue(after, after.contains(" power 1 0\n") && after.contains(" power 633339928 0\n") && after.endsWith(" power 1083183166 0\n"));
            assertTrue(logSince(log, logStart).contains(" debug KeepAwake stopped holding the car awake"));
            command("{\"cmd\":\"shutdown\"}");
        } finally {
            Adbd.stop();
        }
    }
}
