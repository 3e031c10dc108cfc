/*
 * Callback whose kind selects what happens to its argument through the given ShellExecutor. Kind 0
 * writes the driver user index, 1 the UI language, 2 the UI theme, and any other kind passes the
 * argument to store.execute with true. It returns the write or execute result.
 */
package app.storage;

import app.device.SettingsStore;
import app.device2.ShellExecutor;

public final class PreferenceAction implements q0.l_2, java.io.Serializable {

    public final int kind;
    public final ShellExecutor store;

    public PreferenceAction(int kind, ShellExecutor store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object d(Object p) {
        switch (kind) {
            case 0:
                // The comparison unboxes user, so a null argument throws. An unchanged value
                // returns false without writing.
                Integer user = (Integer) p;
                // Only written when it differs from the stored value
                return SettingsStore.load().optInt("storage.driverUser", -1) != user
                        ? SettingsStore.write(store, "storage.driverUser", user, false) : false;
            case 1:
                r0.h_2.e((String) p, "it");
                return SettingsStore.write(store, "ui.language", (String) p, false);
            case 2:
                Object message = p;
                r0.h_2.e(message, "it");
                return SettingsStore.write(store, "ui.theme", (String) message, false);

            default:
                r0.h_2.e((String) p, "command");
                return store.execute((String) p, true);
        }
    }
}
