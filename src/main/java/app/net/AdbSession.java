// Renamed okhttp3.internal.concurrent.TaskRunner, as the first commit's connection-pool copy names it; INSTANCE is the real runner.
package app.net;

import okhttp3.internal.concurrent.TaskRunner;

public final class AdbSession {
    public static final TaskRunner INSTANCE = TaskRunner.INSTANCE;

    private AdbSession() {
    }
}
