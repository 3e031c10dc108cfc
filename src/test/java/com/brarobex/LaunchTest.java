package com.brarobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// The launcher starts the native home screen, and a version whose home screen failed takes the web dashboard.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LaunchTest {
    @Test
    public void launchShowsTheNativeHomeScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.homeScreen);
        FrameLayout screenRoot = activity.findViewById(R.id.screenRoot);
        // The web view lies beneath the home screen and loads nothing.
        WebView web = activity.findViewById(R.id.webRoot);
        assertEquals(web, screenRoot.getChildAt(0));
        assertEquals(activity.homeScreen.homeView.root, screenRoot.getChildAt(1));
        assertNull(shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedVersionTakesTheWebPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        context.getSharedPreferences("home", 0).edit().putLong("failedVersion", info.getLongVersionCode()).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNull(activity.homeScreen);
        assertTrue(activity.webViewAdded);
        assertTrue(activity.findViewById(R.id.webRoot) instanceof WebView);
        controller.pause().stop().destroy();
    }
}
