package com.brarobex;

import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The car screen asks for the camera recovery; with no shell to let go of the camera it is refused, and the
// refusal clears the restarting flag so the next attempt is not told the screen is already restarting.
@RunWith(RobolectricTestRunner.class)
public class CameraRecoverTest {
    @Test
    public void aRecoveryWithoutTheShellIsRefusedAndCanBeTriedAgain() throws Exception {
        String car = "strike_car=" + ((StrikeApp) RuntimeEnvironment.getApplication()).services().carAccess.helper;
        for (int i = 0; i < 2; i++) {
            String answer = request("POST", "/api/camera/recover", car, "");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.contains("\"reason\":\"Strike could not let go of the camera\""));
        }
    }
}
