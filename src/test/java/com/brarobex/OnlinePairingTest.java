package com.brarobex;

import static com.brarobex.DashboardServerTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.Cloud;
import stubs.phone.Phone;

// The car enrols with the cloud and makes a pairing code; a phone claims it with the short code (a wrong one is
// refused), the car sees the request with the phone's 4-digit code and approves it, lists the phone, and revokes it.
@RunWith(RobolectricTestRunner.class)
public class OnlinePairingTest {
    private final Phone phone = new Phone();

    @Before
    public void startCloud() throws Exception {
        Cloud.start();
    }

    @After
    public void stopCloud() {
        phone.close();
        Cloud.stop();
    }

    static JSONObject online(String car, String form) throws Exception {
        String answer = request("POST", "/api/online", car, form);
        assertTrue(answer, answer.startsWith("HTTP/1.1 200"));
        return new JSONObject(answer.substring(answer.indexOf("\r\n\r\n") + 4));
    }

    /** Lets that much time pass for the app: real time for its threads, and the main looper's clock with it. */
    static void pass(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A phone the car paired with through /api/online. */
    static Phone paired(String car) throws Exception {
        Phone phone = new Phone();
        JSONObject pairing = online(car, "action=pair").getJSONObject("pairing");
        assertTrue(phone.pair(pairing.getString("shortCode"), "Phone"));
        String requestId = online(car, "action=requests&pairingId=" + pairing.getString("pairingId")).getJSONArray("requests").getJSONObject(0).getString("id");
        online(car, "action=approve&requestId=" + requestId);
        assertEquals("approved", phone.awaitAnswer(10000L));
        return phone;
    }

    @Test
    public void aPhonePairsWithTheShortCodeAndIsRevoked() throws Exception {
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        String car = "strike_car=" + app.services().carAccess.helper;
        JSONObject pairing = online(car, "action=pair").getJSONObject("pairing");
        assertTrue(pairing.getString("qrDataUrl").startsWith("data:image/png;base64,"));
        String shortCode = pairing.getString("shortCode");

        assertFalse(phone.pair(String.format("%06d", (Integer.parseInt(shortCode) + 1) % 1000000), "Wrong"));
        assertTrue(phone.pair(shortCode, "Test phone"));
        JSONObject seen = online(car, "action=requests&pairingId=" + pairing.getString("pairingId")).getJSONArray("requests").getJSONObject(0);
        assertEquals(phone.verificationCode, seen.getString("verificationCode"));

        online(car, "action=approve&requestId=" + seen.getString("id"));
        assertEquals("approved", phone.awaitAnswer(10000L));
        JSONObject listed = online(car, "action=phones").getJSONArray("phones").getJSONObject(0);
        assertEquals(phone.phoneId, listed.getString("id"));
        assertEquals("Test phone", listed.getString("name"));

        online(car, "action=unpair&phoneId=" + phone.phoneId);
        assertEquals(0, online(car, "action=phones").getJSONArray("phones").length());
    }
}
