// Suppliers that join two values; kind picks the body. 2 builds a device from its class with the given
// device factory, 10 places the turn camera's preview at a box.
package app.vehicle;

import app.camera.CameraSide;
import app.camera.FrameBus;
import app.camera.TurnCamera;
import kotlin.Unit;

public final class JoinHelper implements q0.a_2 {
    public final Object first;
    public final Object second;
    public final int kind;

    public JoinHelper(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 2:
                return ((q0.l_2) this.first).d(this.second);
            case 10: {
                // turn.place: the preview moves to the box, on the side it shows; a window that
                // failed is tried again there.
                TurnCamera turn = (TurnCamera) this.first;
                FrameBus frame = turn.previewFrame;
                if (turn.previewing && frame != null) {
                    CameraSide side = turn.activeSide;
                    turn.pendingReason = null;
                    turn.onPreview(frame, side != null ? side : CameraSide.LEFT, (double[]) this.second, null);
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("JoinHelper kind " + this.kind);
        }
    }
}
