/*
 * Controls a full-screen red deterrent layer and the panel power around it. show raises the layer
 * through raiseLayer, stores it in raised, wakes the screen and starts a daemon hold thread.
 * hideOverlay releases the surface and layer and runs releaseTask if the layer had been visible.
 * raise, refresh and tryRaise use ScanThrottle to decide whether to turn the panel off or wait for
 * the car to be off, and disable stops further showing. Every method except raiseLayer and
 * wakeScreen is synchronized on the instance.
 */
package app.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;

import java.lang.reflect.Method;

import app.call.BooleanSetter;
import app.call.Supplier;
import app.camera.IntPair;
import app.device.SensorSource;
import app.device2.PowerKeyNames;
import app.device2.ScanThrottle;
import app.device2.ScreenGuard;
import app.device2.ScreenPower;
import app.device2.ScreenProbe;
import app.device2.TrustOp;
import app.device.StateSupplier;
import app.dispatch.PageTask;
import app.functions.Intrinsics;
import app.dispatch.RouteDispatcher;
import app.vehicle.ActionTask;
import app.vehicle.LayerController;

public final class RedScreen {
    public Bitmap snapshot;
    /**
     * Surface of the current layer; hideOverlay releases and clears it.
     */
    public Surface surface;
    public final ScreenGuard panel;
    public final Supplier clock;
    public final Supplier sensor;
    public boolean disabled;
    public String lastReason;
    /**
     * Clock time in ms until which the last show asked the layer to stay. It is updated on each
     * allowed show call, even when a layer is already raised.
     */
    public long untilMs;
    /**
     * Function reference to raiseLayer; show calls it with the title and the screen bounds.
     */
    public final BooleanSetter raiser = new RouteDispatcher(2, this, RedScreen.class, "raiseLayer", "raiseLayer(Ljava/lang/String;Landroid/graphics/Rect;)Lcom/brarobex/surveillance/RedScreen$Raised;", 0, 0, 1);
    /**
     * Creates the deterrent layer, gives its surface, commits transactions and releases it.
     */
    public final LayerController overlay = new LayerController("RedScreen", "deterrent", false);
    /**
     * Clock time of the last wakeScreen; hideOverlay sets it back to 0.
     */
    public long holdStartMs = 0;
    /**
     * Layer from raiseLayer, non-null while one is up. While set, show returns false, raise
     * returns at once and tryRaise returns true.
     */
    public volatile Object raised;
    public volatile ActionTask releaseTask;
    public boolean pending;
    /**
     * True only when the last raised layer's transaction was accepted; hideOverlay runs
     * releaseTask only in that case.
     */
    public boolean visible = false;
    /**
     * Set by raise while the throttle is stale and outside its window. It makes refresh retry
     * raise and stops the debug line from repeating.
     */
    public boolean waitingForCarOff = false;

    public RedScreen(ScreenGuard screenGuard, SensorSource sensorSource) {
        this.panel = screenGuard;
        this.clock = ElapsedRealtimeClock.CLOCK;
        this.sensor = sensorSource;
    }

    /**
     * Reapplies the panel state for the current throttle window and returns what applyPanel
     * reports.
     */
    public final synchronized boolean isPanelOn() {
        return this.panel.applyPanel(ScanThrottle.INSTANCE.isWithinWindow());
    }

    /**
     * Returns early once disabled or while a layer is up. A throttle that is not stale turns the
     * panel off at once and ends waiting. A stale one keeps waiting exactly while outside its
     * window, logging only when waiting begins.
     */
    public final synchronized void raise() {
        if (this.disabled || this.raised != null) {
            return;
        }
        ScanThrottle throttle = ScanThrottle.INSTANCE;
        if (!throttle.isStale()) {
            this.waitingForCarOff = false;
            this.panel.turnOff();
            return;
        }
        boolean isWithinWindow = throttle.isWithinWindow();
        boolean stillWaiting = !isWithinWindow;
        if (!isWithinWindow && !this.waitingForCarOff) {
            String message = "the panel stays lit until the car is confirmed off";
            String line = System.currentTimeMillis() + " debug RedScreen " + message;
            System.out.println((Object) line);
            System.out.flush();
        }
        this.waitingForCarOff = stillWaiting;
    }

    /**
     * Hides without going through raise, so the panel is only reapplied, never turned off here.
     */
    public final synchronized void dismiss() {
        hideOverlay(false);
    }

    /**
     * visible is read before it is cleared, so releaseTask runs only for a layer that was shown.
     * Each teardown step checks for null, so a repeat call only reapplies the panel.
     */
    public final synchronized void hideOverlay(boolean isPanelOn) {
        boolean visible = this.visible;
        this.visible = false;
        this.holdStartMs = 0;
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        Object raised = this.raised;
        this.raised = null;
        if (raised != null) {
            this.overlay.releaseLayer(raised);
        }
        if (visible) {
            ActionTask releaseTask = this.releaseTask;
            if (releaseTask != null) {
                releaseTask.call();
            }
        }
        // true goes through raise, which may turn the panel off. false just reapplies the
        // panel state.
        if (isPanelOn) {
            raise();
        } else {
            this.panel.applyPanel(ScanThrottle.INSTANCE.isWithinWindow());
        }
    }

    /**
     * disabled is set before hiding, so show, tryRaise and raise refuse to act from then
     * on. Nothing in this class clears it.
     */
    public final synchronized boolean disable() {
        this.disabled = true;
        hideOverlay(false);
        return this.panel.applyPanel(ScanThrottle.INSTANCE.isWithinWindow());
    }

    /**
     * Raises the red layer over the whole screen with the title written across it. Null when the
     * firmware gives no layer or no surface; allowed is false when it refused to show the layer.
     */
    public final RaiseResult raiseLayer(String title, Rect bounds) {
        // The layer is sized to bounds. If no surface can be had, the layer is released before
        // returning null.
        Object layer = this.overlay.createLayer("StrikeDeterrent", bounds.width(), bounds.height());
        if (layer == null) {
            return null;
        }
        Surface surface = this.overlay.surfaceFor(layer);
        if (surface == null) {
            this.overlay.releaseLayer(layer);
            return null;
        }
        this.surface = surface;
        // The canvas is posted back in finally even if drawing throws, so the surface is not left
        // locked.
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Palette.ALERT_RED);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(-1);
            paint.setTextAlign(Paint.Align.CENTER);
            // Starts at a twelfth of the height and steps down 2 px while too wide, stopping at 12
            // px; e.g. a 1080-high screen starts at 90 px.
            paint.setTextSize(bounds.height() / 12.0f);
            // The text is shrunk until it fits the width with a margin on both sides.
            while (paint.getTextSize() > 12.0f && paint.measureText(title) > bounds.width() * 0.9f) {
                paint.setTextSize(paint.getTextSize() - 2.0f);
            }
            // Centres the glyphs vertically. With height 1080, ascent -80 and descent 20, the
            // baseline is (1080 + 80 - 20) / 2 = 570, so the text spans 490–590 around 540.
            canvas.drawText(title, bounds.width() / 2.0f, (bounds.height() - paint.ascent() - paint.descent()) / 2.0f, paint);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
        boolean allowed = this.overlay.applyTransaction(new TrustOp(2147483647, layer, true));
        // The layer is returned even when the transaction is refused, so show still stores it and
        // hideOverlay can release it later.
        return new RaiseResult(layer, allowed);
    }

    /**
     * Returns false when disabled, when the throttle is stale, when a layer is already up (after
     * untilMs has been extended) or when raiseLayer fails. E.g. show(30, t) at clock 5000 sets
     * untilMs to 35000.
     */
    public final synchronized boolean show(int durationSeconds, String title) {
        if (!this.disabled && !ScanThrottle.INSTANCE.isStale()) {
            this.untilMs = (durationSeconds * 1000L) + ((Number) this.clock.get()).longValue();
            if (this.raised != null) {
                return false;
            }
            wakeScreen();
            BooleanSetter raiser = this.raiser;
            // Falls back to 1920x1080 bounds when the screen size cannot be read.
            IntPair sizeFallback = ScreenProbe.readScreenSize();
            RaiseResult raiseResult = (RaiseResult) raiser.apply(title, sizeFallback == null ? new Rect(0, 0, 1920, 1080) : new Rect(0, 0, sizeFallback.first, sizeFallback.second));
            if (raiseResult == null) {
                return false;
            }
            this.raised = raiseResult.value;
            // Waking again after the raise also moves holdStartMs to the raise time.
            wakeScreen();
            // The hold thread is a daemon, so it does not keep the process alive.
            Thread thread = new Thread(new PageTask(24, this), "deterrent-hold");
            thread.setDaemon(true);
            thread.start();
            String message = "showing the deterrent for " + durationSeconds + "s";
            Intrinsics.checkNotNullParameter(message, "message");
            String line = System.currentTimeMillis() + " debug RedScreen " + message;
            System.out.println((Object) line);
            System.out.flush();
            // A layer that was raised but refused reports false here while raised stays set.
            this.visible = raiseResult.allowed;
            return this.visible;
        }
        return false;
    }

    /**
     * An already raised layer returns true. The active-event supplier is re-queried after each
     * step. If it is still active and the throttle is not stale, this returns the power state read
     * before raise. Otherwise it stops waiting, wakes the panel and returns false.
     */
    public final synchronized boolean tryRaise(StateSupplier isInActiveEvent) {
        if (!this.disabled && ((Boolean) isInActiveEvent.a()).booleanValue() && !ScanThrottle.INSTANCE.isStale()) {
            if (this.raised != null) {
                return true;
            }
            ScreenPower.INSTANCE.getClass();
            boolean wasOn = ScreenPower.readPowerState();
            if (((Boolean) isInActiveEvent.a()).booleanValue() && !ScanThrottle.INSTANCE.isStale()) {
                raise();
                if (((Boolean) isInActiveEvent.a()).booleanValue() && !ScanThrottle.INSTANCE.isStale()) {
                    return wasOn;
                }
                this.waitingForCarOff = false;
                this.panel.wakeIfNeeded();
                return false;
            }
            this.waitingForCarOff = false;
            this.panel.wakeIfNeeded();
            return false;
        }
        return false;
    }

    /**
     * Entering the throttle window ends waiting. Otherwise, while still waiting and the throttle
     * is not stale, raise runs again and turns the panel off, unless it is disabled or a layer is
     * up.
     */
    public final synchronized void refresh() {
        ScanThrottle throttle = ScanThrottle.INSTANCE;
        if (throttle.isWithinWindow()) {
            this.waitingForCarOff = false;
        }
        if (!this.waitingForCarOff || throttle.isStale()) {
            return;
        }
        raise();
    }

    /**
     * Records the wake time, then works under the panel's lock, not this instance's. Without a
     * wake method, the wake request is cleared and the screen state is only inspected. An
     * already-on screen ends there; a wakeable screen not known to be off gets a one-time debug
     * line; any other gets a one-time warning. A missing service goes straight to wakeIfNeeded.
     */
    public final void wakeScreen() {
        this.holdStartMs = ((Number) this.clock.get()).longValue();
        ScreenGuard panel = this.panel;
        synchronized (panel) {
            Object service = panel.service.get();
            if (service != null) {
                // only services that expose one of the known wake methods are woken directly
                boolean hasWakeMethod = false;
                for (Method method : service.getClass().getMethods()) {
                    if (PowerKeyNames.powerKeyNames.contains(method.getName())) {
                        hasWakeMethod = true;
                        break;
                    }
                }
                if (!hasWakeMethod) {
                    panel.wakeRequested = false;
                    if (Intrinsics.areEqual(ScreenGuard.screenState(service), Boolean.TRUE)) {
                        return;
                    }
                    if (ScreenGuard.canWake(service) && !Intrinsics.areEqual(ScreenGuard.screenState(service), Boolean.FALSE)) {
                        if (!panel.wakeLogged) {
                            String tag = panel.tag;
                            Intrinsics.checkNotNullParameter(tag, "tag");
                            String line = System.currentTimeMillis() + " debug " + tag + " the screen was off; Android's wake turned it on";
                            System.out.println((Object) line);
                            System.out.flush();
                        }
                        panel.wakeLogged = true;
                    } else if (!panel.offWarned) {
                        String tag = panel.tag;
                        Intrinsics.checkNotNullParameter(tag, "tag");
                        String line = System.currentTimeMillis() + " warn " + tag + " the screen stays off: this firmware did not turn it on for Strike";
                        System.out.println((Object) line);
                        System.out.flush();
                        panel.offWarned = true;
                    }
                    return;
                }
                // Wakes the service directly, then falls through to wakeIfNeeded.
                panel.wake(service);
            }
            panel.wakeIfNeeded();
        }
    }
}
