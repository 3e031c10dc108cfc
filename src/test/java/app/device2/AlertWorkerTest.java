package app.device2;

import static app.vehicle.VehicleReadingTest.await;
import static app.vehicle.VehicleReadingTest.car;
import static app.vehicle.VehicleReadingTest.command;
import static app.vehicle.VehicleReadingTest.http;
import static app.vehicle.VehicleReadingTest.logSince;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.RecorderRevival;
import com.brarobex.StrikeApp;

import stubs.adbd.Adbd;

// The parked car's power and battery: ACC off for 5 s queues power_off, a charge under a changed battery limit
// is logged and queues battery_low, and parked power claimed by power.parked holds until the car comes on.
@RunWith(RobolectricTestRunner.class)
public class AlertWorkerTest {
    // What the events queued since the start say, one after another.
    static String newEvents(File dir, List<String> before) throws Exception {
        StringBuilder types = new StringBuilder();
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (!before.contains(file.getName())) {
                types.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return types.toString();
    }

    @Test
    public void accOffAndALowChargeQueueTheirAlerts() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        File events = new File(Paths.stateDir, "notification-events");
        String[] names = events.list();
        List<String> before = names != null ? Arrays.asList(names) : new ArrayList<>();
        // The alert goes out once per drop, which an earlier run may have left recorded.
        new File(Paths.baseDir, "notification-battery.state").delete();
        File log = new File(Paths.baseDir, "strike_cam.log");
        long logStart = log.length();
        String cookie = "strike_car=" + app.services().carAccess.helper;
        assertTrue(http("/api/surveillance/settings", cookie, "key=surveillance.batteryLimit&value=50").startsWith("HTTP/1.1 200"));
        assertTrue(RecorderRevival.instance.revive(app));
        await(60000, () -> command("{\"cmd\":\"status\"}"), reply -> Boolean.FALSE.equals(reply.opt("accOn")));

        car("acc", "on");
        await(30000, () -> newEvents(events, before), types -> types.contains("power_on"));
        car("acc", "off");
        car("soc", "35");
        String queued = await(60000, () -> newEvents(events, before), types -> types.contains("power_off") && types.contains("battery_low"));
        assertTrue(queued, queued.contains("power_off") && queued.contains("battery_low"));
        // The camera loop's next pass logs it, which a recording stopping at ACC off may hold up.
        String logged = await(30000, () -> logSince(log, logStart), text -> text.contains(" debug Battery 35 % is under the battery limit"));
        assertTrue(logged, logged.contains(" debug Battery 35 % is under the battery limit, parked features rest"));

        // Parked power claimed for the parked display outlives the loop's passes, and goes once the car is on.
        command("{\"cmd\":\"power.parked\"}");
        long claimed = System.currentTimeMillis();
        assertTrue(await(10000, () -> command("{\"cmd\":\"status\"}"), reply -> System.currentTimeMillis() - claimed > 3000).getBoolean("rails"));
        car("acc", "on");
        assertTrue(!await(30000, () -> command("{\"cmd\":\"status\"}"), reply -> !reply.optBoolean("rails")).getBoolean("rails"));
        command("{\"cmd\":\"shutdown\"}");
        Adbd.stop();
    }
}
