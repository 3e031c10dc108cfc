package app.camera;

import app.call.Mapper;
import app.call.Supplier;
import app.device2.CameraProcesses;
import app.storage.Slot;
import app.storage.CardCheck;
import app.strike.Joiner;
import app.vehicle.TurnSignal;
import kotlin.Unit;
import strings.Strings;

/**
 * Runs one of two deferred calls, chosen by kind: 0 for the TurnCamera constructor, 1 for the
 * CardCheck constructor.
 */
public final class DeferredCall implements Supplier {
    public final int kind;
    public final Object target;
    public final int index;
    public final Object argument;

    public DeferredCall(TurnCamera turnCamera, int i, String str) {
        this.kind = 0;
        this.target = turnCamera;
        this.index = i;
        this.argument = str;
    }

    @Override // app.call.Supplier
    public final Object get() {
        String record;
        switch (this.kind) {
            case 0: {
                TurnCamera turnCamera = (TurnCamera) this.target;
                int i = this.index;
                String str = (String) this.argument;
                // The call may run after the camera state has moved on; do nothing if it may no
                // longer start.
                if (!turnCamera.canStart(i)) {
                    return Unit.INSTANCE;
                }
                // While one of the camera packages still holds the foreground, check again after
                // 250 ms.
                if (Joiner.contains(CameraProcesses.CAMERA_PACKAGES, str)) {
                    turnCamera.scheduler.postDelayed(250L, new DeferredAction2(turnCamera, i, 5));
                } else {
                    // Otherwise re-apply the indicator that is still shown, stamped with the
                    // current clock time.
                    TurnSignal turnSignal = turnCamera.monitor.indication;
                    if (turnSignal != null) {
                        record = Strings.withTimestamp(System.currentTimeMillis(), " debug TurnCamera nothing keeps the window aside any more, so the side comes back");
                        System.out.println((Object) record);
                        System.out.flush();
                        turnCamera.onIndicator(turnSignal, ((Number) turnCamera.clock.invoke()).longValue());
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                Slot card = (Slot) this.target;
                q0.l_2 mapper = (q0.l_2) this.argument;
                CardCheck result;
                // A runtime failure becomes a failed result carrying its message, so card.result
                // is always assigned.
                try {
                    result = (CardCheck) mapper.apply(Integer.valueOf(this.index));
                } catch (RuntimeException e) {
                    result = new CardCheck(Boolean.FALSE, e.getMessage());
                }
                card.cached = result;
                return Unit.INSTANCE;
            }
        }
    }

    public DeferredCall(Slot card, q0.l_2 mapper, int i) {
        this.kind = 1;
        this.target = card;
        this.argument = mapper;
        this.index = i;
    }
}
