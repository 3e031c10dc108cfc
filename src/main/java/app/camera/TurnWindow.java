/*
 * Shows and hides an on-screen layer for the turn camera. showTurnWindow asks the screen for a
 * layer sized to the placement and its surface, tries to mark the layer trusted where the firmware
 * allows, applies a layer transaction and the position, then attaches a stopped CameraStream to
 * the frame bus. hideTurnWindow stops that stream and hides the layer.
 */
package app.camera;

import android.view.Surface;

import app.device2.OverlayPosition;
import app.device2.TransactionAction;
import app.device2.TrustOp;
import app.dispatch.RouteDispatcher;
import app.vehicle.DispatchTask;
import app.vehicle.LayerController;
import app.vehicle.RecorderAction;

import java.lang.reflect.Method;

public final class TurnWindow {
    public final q0.p_2 action;
    public final RouteDispatcher counter;
    public final RecorderAction layers;
    public final q0.a_2 recorder;
    public final LayerController screen;
    public final DispatchTask task;
    public boolean shown;
    public FrameBus owner = null;
    public Placement placement = null;
    public Object layerHandle = null;
    public Surface surface = null;
    public CameraStream turnLayer = null;

    public TurnWindow(LayerController layerController, q0.p_2 booleanSetter, q0.a_2 supplier, RecorderAction recorderAction, RouteDispatcher dispatchWork, DispatchTask dispatchTask) {
        this.screen = layerController;
        this.action = booleanSetter;
        this.recorder = supplier;
        this.layers = recorderAction;
        this.counter = dispatchWork;
        this.task = dispatchTask;
    }

    /**
     * Each step must succeed before the next; on the first refusal a message is reported and false
     * returned, while layerHandle and surface stay set from the steps already done.
     */
    public final boolean showTurnWindow(FrameBus frameBus, Placement placement) {
        r0.h_2.e(frameBus, "current");
        Object layer = this.screen.createLayer("StrikeTurnCamera", placement.width, placement.height);
        if (layer == null) {
            reportFailure("the screen would not give the turn window a layer");
            return false;
        }
        this.layerHandle = layer;
        Surface surface = this.screen.surfaceFor(layer);
        if (surface == null) {
            reportFailure("the turn window's layer would not take pictures");
            return false;
        }
        this.surface = surface;
        LayerController screen = this.screen;
        // only firmware whose transactions know setTrustedOverlay can trust a layer
        boolean hasMethod = false;
        try {
            // Looks at public methods only, via getMethods, and a missing Transaction class counts
            // as no support.
            for (Method method : Class.forName("android.view.SurfaceControl$Transaction").getMethods()) {
                if (r0.h_2.a(method.getName(), "setTrustedOverlay")) {
                    hasMethod = true;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            hasMethod = false;
        }
        // Trust is only attempted when the method exists, and its outcome changes only the debug
        // line below, not the result.
        boolean applyTransaction = hasMethod && screen.applyTransaction(new TransactionAction(3, layer));
        String config = (String) screen.second;
        StringBuilder sb = new StringBuilder();
        sb.append("the ");
        sb.append(screen.first);
        sb.append(" layer ");
        sb.append(applyTransaction ? "is trusted" : hasMethod ? "was refused trust" : "cannot be trusted on this firmware");
        String message = sb.toString();
        r0.h_2.e(message, "message");
        System.out.println(System.currentTimeMillis() + " debug " + config + ' ' + message);
        System.out.flush();
        if (!this.screen.applyTransaction(new TrustOp(2147483646, layer, false))) {
            reportFailure("the screen refused the turn window's layer");
            return false;
        }
        if (this.screen.applyTransaction(new OverlayPosition(layer, placement.x, placement.y))) {
            // The stream is created with the placement size and marked stopped before it joins the
            // bus; owner and placement are set only when every step succeeded.
            CameraStream cameraStream = new CameraStream("turn", surface, CameraSide.LEFT, new IntPair(placement.width, placement.height), new FrameCallback(this, surface, 0), 15, FilterStrength.MEDIUM, null, false, new FrameCallback(this, surface, 1), 128);
            cameraStream.stopped = true;
            frameBus.addConsumer(cameraStream);
            this.turnLayer = cameraStream;
            this.owner = frameBus;
            this.placement = placement;
            return true;
        }
        reportFailure("the screen refused the turn window's layer");
        return false;
    }

    /**
     * All failure texts go through the layers callback; nothing here logs them itself.
     */
    public final void reportFailure(String message) {
        this.layers.invoke(message);
    }

    /**
     * Returns false when there is nothing to hide or the hide transaction fails. shown is
     * cleared first, so a failed hide is not retried by this method.
     */
    public final boolean hideTurnWindow() {
        CameraStream cameraStream = this.turnLayer;
        if (cameraStream == null || cameraStream.stopped) {
            return false;
        }
        // Set before the transaction, so the stream stays stopped even if hiding the layer fails.
        cameraStream.stopped = true;
        Object layer = this.layerHandle;
        // When the layer is not shown, no transaction is sent and the call still returns true.
        if (this.shown && layer != null) {
            this.shown = false;
            if (!this.screen.applyTransaction(new TransactionAction(2, layer))) {
                reportFailure("the screen would not hide the turn window");
                return false;
            }
        }
        return true;
    }
}
