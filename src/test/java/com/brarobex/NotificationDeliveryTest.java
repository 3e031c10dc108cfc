package com.brarobex;

import static com.brarobex.OnlinePairingTest.online;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device2.Paths;
import app.strike2.NotificationQueue;
import stubs.cloud.Cloud;

// With Strike Services on, an event the camera daemon queues (ACC off, as its alert worker writes it) is sent to
// the cloud and leaves the queue.
@RunWith(RobolectricTestRunner.class)
public class NotificationDeliveryTest {
    @BeforeClass
    public static void startHosts() throws Exception {
        PhoneLinkTest.startHosts();
    }

    @AfterClass
    public static void stopHosts() {
        PhoneLinkTest.stopHosts();
    }

    private static boolean sent(String id) throws Exception {
        for (JSONObject event : Cloud.start().notifications()) {
            if (event.getString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aQueuedEventReachesTheCloudAndLeavesTheQueue() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        online("strike_car=" + app.services().carAccess.helper, "action=toggle&enabled=true");
        NotificationQueue queue = new NotificationQueue(new File(Paths.stateDir, "notification-events"));
        String id = UUID.randomUUID().toString();
        assertTrue(NotificationQueue.writeEvent$default(queue, id, "power_off", System.currentTimeMillis(), null, null, 24));
        for (long end = System.currentTimeMillis() + 60000; !sent(id) && System.currentTimeMillis() < end; Thread.sleep(500)) {
        }
        assertTrue(sent(id));
        assertFalse(new File(queue.directory, id).exists());
    }
}
