/*
 * Runs one of a clip recorder's two background loops, chosen by mode. Mode 0 post-processes
 * finished clip files from pendingClips. Any other mode finishes queued clip writes from
 * pendingWrites and passes the finished files into pendingClips. Both loops poll with a 200 ms
 * timeout so they can check their exit flags between items. The write loop sets ready in its
 * finally. The mode 0 loop stops only once ready is set and pendingClips is empty, or when
 * faststartAbort is set.
 */
package app.storage;

import app.vehicle.ActionTask;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class WorkerTask implements Runnable {
    public final int mode;
    public final ClipRecorder owner;

    public WorkerTask(ClipRecorder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    ClipRecorder recorder = this.owner;
                    // faststartAbort ends the loop at once; files still queued are then cleared
                    // without being processed.
                    while (!recorder.faststartAbort) {
                        File file = (File) recorder.pendingClips.poll(200L, TimeUnit.MILLISECONDS);
                        if (file != null) {
                            try {
                                Size.processFile(file, new ActionTask(17, recorder));
                                continue;
                            } finally {
                                // Runs after each file, even when processing throws.
                                recorder.frameSource.d(file);
                            }
                        }
                        // Reached only after a poll timed out.
                        if (recorder.ready && recorder.pendingClips.isEmpty()) {
                            return;
                        }
                    }
                    recorder.pendingClips.clear();
                    return;
                }
                default: {
                    ClipRecorder recorder = this.owner;
                    try {
                        while (true) {
                            ClipRecorder2 pendingWrite = (ClipRecorder2) recorder.pendingWrites.poll(200L, TimeUnit.MILLISECONDS);
                            if (pendingWrite != null) {
                                File file = pendingWrite.finishClip();
                                // A failed release marks the recorder stopped and not recording;
                                // the loop still goes on with later writes.
                                if (pendingWrite.releaseFailed) {
                                    recorder.stopped = true;
                                    recorder.recording = false;
                                }
                                if (file != null) {
                                    // Only finished clips are queued for post-processing, and none
                                    // once faststartAbort is set; files.a() runs for each non-null
                                    // file.
                                    if (pendingWrite.finished && !recorder.faststartAbort) {
                                        recorder.pendingClips.offer(file);
                                    }
                                    recorder.files.a();
                                }
                                continue;
                            }
                            // Exits when idle is set and no writes remain.
                            if (recorder.idle && recorder.pendingWrites.isEmpty()) {
                                return;
                            }
                        }
                    } finally {
                        // Set however the loop ends, including through an exception, so the mode 0
                        // loop is not left waiting for it.
                        recorder.ready = true;
                    }
                }
            }
        } catch (Throwable th) {
            // The InterruptedException that poll can throw reaches the caller as is, not wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions from run() unwrapped.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable through without a throws clause on
        // run(). This method always throws; the RuntimeException return type only lets the call
        // site be written as a throw.
        throw (T) thrown;
    }
}
