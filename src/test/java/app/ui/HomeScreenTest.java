package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

// J2: the home dashboard before any status, and after one arrives.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreenTest {
    @Test
    public void homeShowsItsCardsAndNavigationBeforeAnyStatus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeScreen home = controller.get().homeScreen;
        PageViews view = home.homeView;
        assertNotNull(view);
        assertEquals(NavigationItems.tabs.size() + 1, view.tabs.size());
        assertEquals("\u2014", view.vehicleState.getText().toString());
        assertEquals("\u2026", view.soc.value.getText().toString());
        assertEquals(View.VISIBLE, view.captionPlaceholder.getVisibility());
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
