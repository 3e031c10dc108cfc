package app.bridge;

import app.device.AppLog;

import org.json.JSONObject;

public final class StartupTask implements Runnable {
    public final int kind;
    public final SessionHolder owner;

    public StartupTask(SessionHolder adbStatus, int i) {
        this.kind = i;
        this.owner = adbStatus;
    }

    @Override
    public final void run() {
        int e = this.kind;
        SessionHolder adbStatus = this.owner;
        switch (e) {
            case 0:
                try {
                    JSONObject put = new JSONObject().put("op", "diagnostics");
                    r0.h_2.d(put, "put(...)");
                    adbStatus.report(put);
                    return;
                } catch (Exception e2) {
                    AppLog.warn("Boot", "Boot diagnostics remain saved on this device", null);
                    return;
                }
            default:
                SessionHolder.refresh(adbStatus, null, adbStatus.current != null, 3);
                return;
        }
    }
}
