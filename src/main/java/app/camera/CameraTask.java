/*
 * A Supplier whose kind selects one of five actions on its TurnCamera: kinds 0 to 3, with any
 * other value taking the default. Each action runs only when its guard holds, and get always
 * returns Unit.
 */
package app.camera;

import app.call.BooleanSetter;
import app.call.Supplier;
import kotlin.Unit;
import app.vehicle.BooleanProvider;

public final class CameraTask implements Supplier {
    public final int kind;
    public final TurnCamera owner;

    public CameraTask(TurnCamera turnCamera, int i) {
        this.kind = i;
        this.owner = turnCamera;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                TurnCamera s = owner;
                // Kind 0 resets only while the window has an owner; the reason text is set only if
                // nothing was restored.
                if (s.window.owner != null) {
                    s.reset();
                    if (s.restored == null) {
                        s.reason = "The camera is not open";
                    }
                }
                break;
            case 1:
                TurnCamera s2 = owner;
                String foundCamera = (String) s2.cameraGate.get();
                BooleanSetter s3 = s2.scheduler;
                // Kind 1 reads cameraGate now and hands it to a BooleanProvider of kind 9,
                // scheduled with zero delay.
                BooleanProvider myLongCall = new BooleanProvider(s2, foundCamera, 9);
                s3.schedule(0L, myLongCall);
                break;
            case 2:
                TurnCamera s4 = owner;
                if (s4.activeSide != null) {
                    s4.stepAside("the car took the camera back", false);
                }
                break;
            case 3:
                TurnCamera s5 = owner;
                if (s5.previewing) {
                    s5.reset();
                }
                break;
            default:
                TurnCamera s6 = owner;
                // The default kind resets the preview only once the owner's clock reaches
                // holdUntil.
                if (s6.previewing && ((Number) s6.clock.get()).longValue() >= s6.holdUntil) {
                    s6.reset();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
