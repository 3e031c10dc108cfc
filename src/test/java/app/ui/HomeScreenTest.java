package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brarobex.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

// The home dashboard, its poll of the program's status, and a status filling the cards.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreenTest {
    @Test
    public void homeShowsItsCardsAndNavigationAndPollsTheStatus() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeScreen home = controller.get().homeScreen;
        PageViews view = home.homeView;
        assertNotNull(view);
        assertEquals(NavigationItems.tabs.size() + 1, view.tabs.size());
        // Once the web view holds the car's cookie, the poll gets the program's status: no car answers here.
        for (long end = System.currentTimeMillis() + 20000; !home.statusLoaded && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(home.statusLoaded);
        assertEquals("Vehicle data unavailable", view.vehicleState.getText().toString());
        assertEquals(View.GONE, view.basicReportCard.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aStatusFillsTheCards() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeScreen home = controller.get().homeScreen;
        JSONObject status = new JSONObject()
                .put("vehicle", new JSONObject().put("soc", 64).put("rangeKm", 310))
                .put("storage", new JSONObject().put("budgetMb", 1000).put("usedMb", 750).put("location", "usb").put("clips", 12).put("clipsToday", 3))
                .put("eventCount", 0);
        home.onStatus(new BinaryReply(status.toString().getBytes(StandardCharsets.UTF_8), 200, 0));
        PageViews view = home.homeView;
        assertEquals("64 %", view.soc.value.getText().toString());
        assertEquals("310 km", view.range.value.getText().toString());
        assertTrue(view.usedSub.getText().toString().contains("USB storage"));
        assertEquals("Nothing seen while parked yet", view.caption.getText().toString());
        controller.pause().stop().destroy();
    }
}
