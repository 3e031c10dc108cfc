package app.device2;

/**
 * The daemon's start record: when it was last running, the system_server start it saw, the app
 * version and the boot id. Saved as four lines by ApiHandler and compared on the next start.
 */
public final class SavedRecord {
    public final long savedAt;
    public final Long serverStart;
    public final String appVersion;
    public final String bootId;

    public SavedRecord(long savedAt, Long serverStart, String appVersion, String bootId) {
        this.savedAt = savedAt;
        this.serverStart = serverStart;
        this.appVersion = appVersion;
        this.bootId = bootId;
    }
}
