package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A PIN set from the car's screen locks its API until the right PIN unlocks a session.
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    @Test
    public void thePinLocksTheCarScreenUntilTheRightPinIsGiven() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        String set = request("POST", "/api/security", car, "action=set&pin=4821&confirm=4821");
        assertTrue(set, set.startsWith("HTTP/1.1 200") && set.contains("Set-Cookie: strike="));

        String locked = get("/api/status", car);
        assertTrue(locked, locked.startsWith("HTTP/1.1 403") && locked.contains("X-Strike-Lock: pin"));
        String wrong = request("POST", "/api/security/unlock", car, "pin=1111");
        assertTrue(wrong, wrong.contains("wrong") && !wrong.contains("Set-Cookie"));

        String right = request("POST", "/api/security/unlock", car, "pin=4821");
        Matcher session = Pattern.compile("Set-Cookie: (strike=[^;\\r\\n]+)").matcher(right);
        assertTrue(right, session.find());
        assertTrue(get("/api/status", car + "; " + session.group(1)).startsWith("HTTP/1.1 200"));
        // Clearing takes the current PIN, and lifts the lock for the other tests' runs.
        assertTrue(request("POST", "/api/security", car + "; " + session.group(1), "action=clear&current=4821").startsWith("HTTP/1.1 200"));
        String open = get("/api/status", car);
        assertTrue(open, open.startsWith("HTTP/1.1 200"));
    }
}
