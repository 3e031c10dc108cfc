// The delete the API's clip-delete routes hand to StrikeUtilsKt.deleteClip as its check: RecorderAction's kinds 21 and
// 22 under another name. 21 deletes a recording from a recording snapshot's folders, 22 an event from an event-store
// snapshot's; true when the clip was there and is gone.
package app.vehicle;

import app.call.Mapper;

public final class DeferredCall implements Mapper {
    public final int kind;
    public final Object target;

    public DeferredCall(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply2(Object name) {
        return new RecorderAction(this.kind, this.target).invoke(name);
    }
}
