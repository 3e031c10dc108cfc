// Which folders the daemon may write clips into now: a folder on a card the card watchdog has seen fail
// stays closed until the card recovers.
package com.brarobex.daemon;

import java.io.File;

public final class FileRules {
    public final boolean matches(File dir) {
        return !CameraDaemon.cardWatchdog.holds(dir);
    }
}
