/*
 * A Supplier that defers one TurnCamera call chosen by kind. Kinds 0 and 1 poll, and kind 4
 * schedules a DeferredCall. Kinds 2, 3 and any other value call scheduleNext. Each passes the
 * stored int on, and get returns Unit.
 */
package app.camera;

import app.call.BooleanSetter;
import app.call.Supplier;
import kotlin.Unit;

public final class DeferredAction2 implements Supplier {
    public final int kind;
    public final TurnCamera owner;
    public final int value;

    /**
     * The kind is the third constructor argument and the value the second, not the other way
     * round.
     */
    public DeferredAction2(TurnCamera turnCamera, int i, int i2) {
        this.kind = i2;
        this.owner = turnCamera;
        this.value = i;
    }

    @Override // app.call.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                owner.poll(value);
                break;
            case 1:
                owner.poll(value);
                break;
            case 2:
                owner.scheduleNext(value);
                break;
            case 3:
                owner.scheduleNext(value);
                break;
            case 4:
                TurnCamera s = owner;
                // cameraGate is read when this runs, not when the DeferredCall it schedules with
                // zero delay runs.
                String mh = (String) s.cameraGate.get();
                BooleanSetter s3 = s.scheduler;
                s3.schedule(0L, new DeferredCall(s, value, mh));
                break;
            default:
                owner.scheduleNext(value);
                break;
        }
        return Unit.INSTANCE;
    }
}
