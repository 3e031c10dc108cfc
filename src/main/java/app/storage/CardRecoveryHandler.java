/*
 * Handles a card UUID in one of two ways, chosen by the kind fixed at construction. Kind 0 hands
 * the UUID to the owning monitor's card recovery so that recovery is kept going. Any other kind
 * runs one reader-recovery probe through a DispatchTask, guarded by the shared UsbVolumes.scanning
 * flag, and logs the WriterState it gets back. Both paths return the kotlin.Unit value.
 */
package app.storage;

import app.device.AppLog;
import app.vehicle.AccessHolder;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CardRecoveryHandler implements q0.l_2 {
    public final int kind;
    public final DeviceMonitor owner;

    public CardRecoveryHandler(DeviceMonitor deviceMonitor, int i) {
        this.kind = i;
        this.owner = deviceMonitor;
    }

    @Override
    public final Object d(Object obj) {
        int i = this.kind;
        kotlin.Unit unit = d0.g_2.a;
        DeviceMonitor owner = this.owner;
        String uuid = (String) obj;
        // Only kind 0 has its own case; every other kind, whatever its value, takes the probe
        // path.
        switch (i) {
            case 0:
                r0.h_2.e(uuid, "it");
                owner.cardRecovery.keepRecovery(uuid);
                return unit;
            default:
                r0.h_2.e(uuid, "uuid");
                AccessHolder accessHolder = owner.captureController;
                DispatchTask probe = new DispatchTask(accessHolder, uuid, 4);
                AtomicBoolean scanning = UsbVolumes.scanning;
                WriterState writerState;
                // Only one reader recovery may run at a time
                if (!scanning.compareAndSet(false, true)) {
                    writerState = WriterState.BUSY;
                } else {
                    // The flag is cleared in finally so that a probe which throws still lets the
                    // next recovery start. A caller that loses the compareAndSet race gets BUSY
                    // and never runs the probe.
                    try {
                        writerState = (WriterState) probe.a();
                    } finally {
                        scanning.set(false);
                    }
                }
                // Ordinal 0 is logged at debug level, and ordinal 1 logs nothing. Ordinals 2 to 5
                // each log their own warning, and any other ordinal throws d0.a_2.
                int ordinal = writerState.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    if (ordinal != 5) {
                                        throw new d0.a_2();
                                    }
                                    e0.j_2 buffer2 = AppLog.buffer;
                                    AppLog.warn("Card", "The storage reader did not complete its reset", null);
                                } else {
                                    e0.j_2 buffer3 = AppLog.buffer;
                                    AppLog.warn("Card", "The storage reader could not be opened for recovery", null);
                                }
                            } else {
                                e0.j_2 buffer4 = AppLog.buffer;
                                AppLog.warn("Card", "Storage changed before reader recovery could finish", null);
                            }
                        } else {
                            e0.j_2 buffer5 = AppLog.buffer;
                            AppLog.warn("Card", "Could not verify this card's USB reader for recovery", null);
                        }
                    }
                } else {
                    e0.j_2 buffer6 = AppLog.buffer;
                    AppLog.debug("Card", "The storage reader was reset; checking that the card answers");
                }
                return unit;
        }
    }
}
