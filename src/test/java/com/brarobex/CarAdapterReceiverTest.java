package com.brarobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brarobex.daemon.CameraDaemon;

import app.device2.DaemonClient;
import app.device2.ShellExecutor;
import app.vehicle.CarAdapterCodes;
import app.vehicle.ReadResult;
import app.vehicle.StrikeAppQuery;
import stubs.adbd.Adbd;
import stubs.car.Car;

// The daemon asks Strike's app for the charge and range through the shell's am broadcast, and the app's receiver
// reads them from BYD's car adapter; a broadcast without a usable code gets the receiver's own error.
@RunWith(RobolectricTestRunner.class)
public class CarAdapterReceiverTest {
    // The broadcast is delivered on the main looper, which turns while the daemon's side waits.
    static <T> T whileLooping(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            Thread.sleep(50L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L));
        }
        return task.get();
    }

    @Test
    public void theReceiverAnswersFromTheCarAdapterOrWithItsError() throws Exception {
        Adbd.start(ShellExecutor.PORT, Adbd.defaultStateDir());
        StrikeApp app = (StrikeApp) RuntimeEnvironment.getApplication();
        Car.install(app);
        assertTrue(RecorderRevival.instance.revive(app));
        DaemonClient daemon = new DaemonClient();
        assertTrue(whileLooping(() -> {
            // The daemon's classes are its own once it answers; then its car reading starts.
            for (long end = System.currentTimeMillis() + 60000; !DaemonClient.isOk(DaemonClient.sendCommand(daemon, "status")) && System.currentTimeMillis() < end; ) {
                Thread.sleep(100L);
            }
            for (long end = System.currentTimeMillis() + 30000; CameraDaemon.vehicleService == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(100L);
            }
            return CameraDaemon.vehicleService != null;
        }));

        ReadResult read = whileLooping(() -> CameraDaemon.vehicleService.adapterReading());
        assertNull(read.error);
        assertEquals(72.0d, read.battery, 0.01d);
        assertEquals(Integer.valueOf(380), read.range);

        CarAdapterCodes noSocCode = new CarAdapterCodes("com.ts.lib.caradapter.ICarAdapterService", "com.ts.lib.caradapter.general.ICarGeneralService", 2, 0, 126, "");
        ReadResult refused = whileLooping(() -> (ReadResult) StrikeAppQuery.ASK_STRIKE_APP.d(noSocCode));
        assertEquals("the request named no usable car adapter codes", refused.error);
        DaemonClient.sendCommand(daemon, "shutdown");
        Adbd.stop();
    }
}
