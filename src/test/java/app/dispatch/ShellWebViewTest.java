package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brarobex.MainActivity;
import com.brarobex.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.ui.NavTab;

// The car's WebView shows the dashboard from 127.0.0.1:8090 for the home screen's tabs and for the web fallback,
// and the server answers its pages and assets to the cookie the shell gives the WebView.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ShellWebViewTest {
    // The car's cookie, once the shell has put it in the WebView's store.
    static String carCookie() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            String cookie = CookieManager.getInstance().getCookie("http://127.0.0.1:8090/");
            if (cookie != null) return cookie;
        }
        throw new AssertionError("the shell set no cookie");
    }

    static HttpURLConnection open(String path, String cookie) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
            connection.setRequestProperty("Cookie", cookie);
            try {
                connection.getResponseCode();
                return connection;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @Test
    public void aTabAndTheWebFallbackLoadTheirPagesAndTheServerAnswersThem() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (NavTab tab : activity.homeScreen.homeView.tabs) {
            if (tab.label.equals("/recordings")) tab.container.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WebView view = activity.findViewById(R.id.webRoot);
        assertEquals("http://127.0.0.1:8090/recordings", shadowOf(view).getLastLoadedUrl());
        // A home screen that fails hands the car to the web dashboard's root page.
        activity.homeScreen.fallBackToWeb(new IllegalStateException("test"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("http://127.0.0.1:8090/", shadowOf(view).getLastLoadedUrl());

        String cookie = carCookie();
        HttpURLConnection page = open("/", cookie);
        assertEquals(200, page.getResponseCode());
        assertEquals("text/html; charset=utf-8", page.getContentType());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("data-get=\"/api/status\""));
        HttpURLConnection css = open("/css/strike.css", cookie);
        assertEquals(200, css.getResponseCode());
        assertEquals("text/css; charset=utf-8", css.getContentType());
        controller.pause().stop().destroy();
        activity.getSharedPreferences("home", 0).edit().remove("failedVersion").commit();
    }
}
