/*
 * Polls the daemon's power source once per second on a Handler: each tick reads the source, logs a
 * changed failure message, applies the power state and posts itself again. Once
 * CameraDaemon.running is false, the tick quits the Looper instead.
 */
package app.device2;

import android.os.Handler;
import android.os.Looper;

import com.brarobex.daemon.CameraDaemon;

import app.format.LogText;
import kotlin.jvm.internal.Intrinsics;

public final class PowerStateWatcher implements Runnable {
    public String lastMessage;
    public final Looper looper;
    public final Handler handler;

    public PowerStateWatcher(Looper looper, Handler handler) {
        this.looper = looper;
        this.handler = handler;
    }

    @Override
    public final void run() {
        String simpleName;
        // This check runs before any read, so no further tick is posted after the daemon stops.
        if (!CameraDaemon.running) {
            this.looper.quitSafely();
            return;
        }
        Throwable th = null;
        try {
            CameraDaemon.powerSource.read();
        } catch (RuntimeException | LinkageError e) {
            th = e;
        }
        if (th == null) {
            simpleName = null;
        } else {
            String message = th.getMessage();
            // A failure with no message is identified by its exception class name.
            simpleName = message == null ? th.getClass().getSimpleName() : message;
        }
        // Log a failure only when its message differs from the previous one.
        if (simpleName != null && !simpleName.equals(this.lastMessage)) {
            String str = "power state read failed: ".concat(simpleName);
            Intrinsics.checkNotNullParameter(str, "message");
            System.out.println(LogText.format(System.currentTimeMillis(), " warn ACC ", str));
            System.out.flush();
        }
        // Resetting to null after a good read means the same failure is logged again if it comes
        // back after a recovery.
        this.lastMessage = simpleName;
        CameraDaemon daemon = CameraDaemon.INSTANCE;
        // Applied even when the read failed.
        CameraDaemon.applyPowerState();
        this.handler.postDelayed(this, 1000L);
    }
}
