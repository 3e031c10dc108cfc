package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.brarobex.MainActivity;
import com.brarobex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.ui.NavTab;

// A page's StrikeNative call reaches the shell: the page's theme, language and sidebar are kept for the car and
// the native home screen takes them; values the shell does not know are not kept.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerBridgeTest {
    @Test
    public void thePagesPreferencesReachTheHomeScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (NavTab tab : activity.homeScreen.homeView.tabs) {
            if (tab.label.equals("/settings")) tab.container.performClick();
        }
        WebView view = activity.findViewById(R.id.webRoot);
        PlayerBridge bridge = (PlayerBridge) shadowOf(view).getJavascriptInterface("StrikeNative");
        bridge.preferences("blue", "de", "collapsed");
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences home = activity.getSharedPreferences("home", 0);
        assertEquals(null, home.getString("theme", null));
        assertEquals("collapsed", bridge.sidebar());
        assertEquals("de", activity.homeScreen.strings.code);
        controller.pause().stop().destroy();
    }
}
