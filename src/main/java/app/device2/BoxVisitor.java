// Callbacks handed to BoxReader.readBoxes for each MP4 box read, merged into one class; kind selects the body.
package app.device2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BoxVisitor implements Function1 {
    public final int kind;

    public BoxVisitor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object box) {
        switch (this.kind) {
            case 11:
                // ClipRecorder only wants the list of boxes, so each box is passed over.
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("no box visitor of kind " + this.kind);
        }
    }
}
