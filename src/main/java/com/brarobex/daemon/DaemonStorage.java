// Where the daemon's recording is written: the card (by uuid) its current target lies on, or null for internal
// storage or no recording.
package com.brarobex.daemon;

import app.device2.Target;
import app.storage.StorageCardsKt;

public final class DaemonStorage {
    public final String currentCard() {
        Target target = CameraDaemon.currentTarget;
        return target != null && target.dir != null ? StorageCardsKt.cardUuidFromPath(target.dir.getPath()) : null;
    }
}
