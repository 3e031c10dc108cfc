package com.brarobex;

import static com.brarobex.DashboardServerTest.get;
import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.strike2.AccessGate;

// The car makes a browser access code; a browser with a wrong code is refused and counted, the right one gets
// the strike_browser cookie that lets its next request through.
@RunWith(RobolectricTestRunner.class)
public class BrowserAccessTest {
    @Test
    public void theRightCodeSignsABrowserIn() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        assertTrue(request("POST", "/api/online", car, "action=regenerate").startsWith("HTTP/1.1 200"));
        String online = get("/api/online", car);
        String code = new JSONObject(online.substring(online.indexOf("\r\n\r\n") + 4)).getJSONObject("browserAccess").getString("code");

        String wrong = request("POST", "/api/access/login", null, "code=WRONG123");
        assertTrue(wrong, wrong.startsWith("HTTP/1.1 401") && !wrong.contains("Set-Cookie"));
        assertTrue(((AccessGate) app.services().carAccess.source).failedAttempts == 1);

        String right = request("POST", "/api/access/login", null, "code=" + code);
        Matcher cookie = Pattern.compile("Set-Cookie: (strike_browser=[^;\\r\\n]+)").matcher(right);
        assertTrue(right, cookie.find());
        assertTrue(get("/api/status", cookie.group(1)).startsWith("HTTP/1.1 200"));
    }
}
