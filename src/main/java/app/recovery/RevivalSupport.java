// What the recorder recovery service last reported, for the app's status pages.
package app.recovery;

import com.brarobex.RecorderRecoveryService;

public final class RevivalSupport {
    private RevivalSupport() {
    }

    public static String statusOf(RecorderRecoveryService service) {
        return service.status;
    }
}
