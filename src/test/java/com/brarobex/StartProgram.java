package com.brarobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.diagnostics.StrikeSupport;
import stubs.adbd.Adbd;
import stubs.car.Car;
import stubs.cloud.Cloud;
import stubs.graphics.LayerStandIn;
import stubs.probe.ProbeTargets;
import stubs.relay.Relay;
import stubs.release.ReleaseHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The program's start under Robolectric, as the README's start command runs it (not part of the test run): the adbd
 * stand-in comes up, Android creates StrikeApp and MainActivity, the driver has granted the permissions, and the main looper keeps turning for
 * strike.runSeconds (60 by default) while the app's own servers answer on 127.0.0.1. Then the screen is written to
 * target/strike-screen.png (or strike.screenshot) and the activity is taken down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {UpdateHost.ArchiveSigners.class, LayerStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    // The device's adbd (the stand-in) is up before Android creates the app, as on a car.
    @BeforeClass
    public static void startAdbd() throws Exception {
        // The app's log goes to the console, as logcat would show it.
        ShadowLog.stream = System.out;
        Adbd.start();
        // The car is parked with an SD card in (stubs/bin/card changes the cards while the program runs).
        new ProcessBuilder("stubs/bin/card", "insert", "sd").inheritIO().start().waitFor();
        // The cloud service's stand-in, on the address stubs/hosts gives its names.
        Cloud.start();
        // The outside hosts the model report reaches: Relay, and the network section's probe targets.
        System.out.println("Relay keeps the reports it takes in " + Relay.start().dir.getAbsolutePath());
        ProbeTargets.start();
        // The release host offers release 1.1, and the update setting points at it.
        UpdateHost.start("1.1", 2);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android unpacks the app's native libraries (the tunnel programs) here; their stand-ins are in stubs/lib.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/lib").getAbsolutePath();
        shadowOf(app).grantPermissions(StrikeSupport.REQUIRED_PERMISSIONS);
        UpdateHost.signInstalledApp(app);
        // BYD's car adapter app is on the car.
        Car.install(app);
        long seconds = Long.parseLong(System.getProperty("strike.runSeconds", "60"));
        File screenshot = new File(System.getProperty("strike.screenshot", "target/strike-screen.png"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The cookie the car's own screen carries, for trying the dashboard as the car sees it.
        System.out.println("The car's cookie: strike_car=" + ((StrikeApp) app).services().carAccess.helper);
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Real time passes for the app's threads and servers; the main looper's clock follows it.
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L));
        }

        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        screenshot.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Strike's screen: " + screenshot.getAbsolutePath());
        controller.pause().stop().destroy();
        Cloud.stop();
        ProbeTargets.stop();
        Relay.stop();
        Adbd.stop();
        ReleaseHost.stop();
    }
}
