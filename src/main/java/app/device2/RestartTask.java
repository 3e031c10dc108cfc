// A queued start of the recorder for one generation of its controller; kind 1 starts it again after a stop.
package app.device2;

import android.os.SystemClock;

import app.device.AppLog;

public final class RestartTask implements Runnable {
    // How long a stopped daemon may take to finish its clip before the restart kills it.
    private static final long STOP_WAIT_MS = 10000L;

    public final RecorderController controller;
    public final long generation;
    public final int kind;

    public RestartTask(RecorderController controller, long generation, int kind) {
        this.controller = controller;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1: {
                RecorderController recorder = this.controller;
                long deadline = SystemClock.elapsedRealtime() + STOP_WAIT_MS;
                while (DaemonClient.isOk(DaemonClient.sendCommand(recorder.client, "status")) && SystemClock.elapsedRealtime() < deadline) {
                    synchronized (recorder) {
                        if (recorder.generation != this.generation) {
                            return;
                        }
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                synchronized (recorder) {
                    if (recorder.generation != this.generation) {
                        return;
                    }
                }
                Integer exitCode = recorder.shell.runForExitCode(NavIcon.restartCommand(true, false), false);
                synchronized (recorder) {
                    if (recorder.generation != this.generation) {
                        return;
                    }
                    recorder.restarting = false;
                    recorder.pendingStart = Long.valueOf(SystemClock.elapsedRealtime());
                    if (exitCode == null || exitCode.intValue() != 0) {
                        recorder.state = RecorderState.BROKEN;
                        recorder.restartReason = "The recorder could not be started again";
                    }
                }
                if (exitCode == null || exitCode.intValue() != 0) {
                    AppLog.warn("Recorder", "the recorder could not be started again", null);
                }
                return;
            }
            default:
                return;
        }
    }
}
