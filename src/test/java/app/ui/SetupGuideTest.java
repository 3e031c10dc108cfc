package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brarobex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

// A fresh install has the setup guide due; once a status is in and the connection check finds nothing wrong,
// the guide opens, steps forward and back, and the back button on its first page closes it for good.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SetupGuideTest {
    @Test
    public void theGuideOpensAndSteps() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        HomeScreen home = activity.homeScreen;
        GuideSession guide = home.cameraPanel;
        assertEquals(true, guide.enabled);
        home.onStatus(new BinaryReply("{}".getBytes(StandardCharsets.UTF_8), 200, 0));
        new ConditionAction(home, 3).invoke();
        OnboardingPage page = guide.panel;
        assertNotNull(page);
        assertEquals(0, page.getStep());
        page.getNextButton().performClick();
        assertEquals(1, guide.step);
        page.getNextButton().performClick();
        assertEquals(2, page.getStep());
        activity.onBackPressed();
        assertEquals(1, page.getStep());
        activity.onBackPressed();
        activity.onBackPressed();
        assertNull(guide.panel);
        assertEquals("done", activity.getSharedPreferences("home", 0).getString("guide", null));
        controller.pause().stop().destroy();
    }
}
