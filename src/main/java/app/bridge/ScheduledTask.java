package app.bridge;

import app.camera.MediaRequestHandler;
import app.device2.ClipFetcher;
import app.report.LogCursor;
import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class ScheduledTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ScheduledTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    private final void reschedule() {
        ClipCache clipCache = (ClipCache) this.first;
        StreamSession streamSession = (StreamSession) this.second;
        synchronized (clipCache.lock) {
            if (clipCache.closed || clipCache.current != streamSession) {
                return;
            }
            long longValue = ((Number) clipCache.clock.a()).longValue();
            if (ClipCache.isExpired(streamSession, longValue)) {
                clipCache.current = null;
            } else {
                long j = 60000;
                long min = Math.min(j - (longValue - streamSession.position), 1800000 - (longValue - streamSession.startOffset));
                streamSession.future = ClipExecutor.scheduler.schedule(new ScheduledTask((Object) clipCache, (Object) streamSession, 0), min, TimeUnit.MILLISECONDS);
                streamSession = null;
            }
        }
        // An expired session is closed outside the lock.
        if (streamSession != null) {
            ClipExecutor.closeClipAsync(streamSession.stream);
        }
    }

    private final void expire() {
        TransferHandler transferHandler = (TransferHandler) this.first;
        ClipFetcher clipFetcher = (ClipFetcher) this.second;
        synchronized (transferHandler.lock) {
            if (transferHandler.session == clipFetcher) {
                long nanoTime = (System.nanoTime() / 1000000) - clipFetcher.deadline;
                long j = 120000 - nanoTime;
                if (j <= 0) {
                    transferHandler.session = null;
                    transferHandler.expiry = null;
                } else {
                    transferHandler.expiry = Validators.executor.schedule(new ScheduledTask((Object) transferHandler, (Object) clipFetcher, 1), j, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    @Override
    public final void run() {
        int e = this.kind;
        switch (e) {
            case 0:
                reschedule();
                return;
            case 1:
                expire();
                return;
            default:
                MediaRequestHandler mediaRequestHandler = (MediaRequestHandler) this.first;
                LogCursor logCursor = (LogCursor) this.second;
                // Reads the file up to three times until its size stays the same across the read.
                int i = 1;
                while (i < 4) {
                    try {
                        File file = logCursor.file;
                        RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
                        FileStore store;
                        if (remoteHandler == null || (store = remoteHandler.resolveDirectory(file)) == null) {
                            store = new LocalStorage(file);
                        }
                        long usedSpace = store.listingStamp();
                        long j;
                        long j2;
                        synchronized (mediaRequestHandler.lock) {
                            if (logCursor.length != usedSpace) {
                                logCursor.length = usedSpace;
                                logCursor.pendingTime = null;
                                logCursor.openedAt++;
                            }
                            j = logCursor.openedAt;
                            j2 = logCursor.closedAt;
                        }
                        Object apply2 = ((q0.l_2) mediaRequestHandler.settings).d(logCursor.file);
                        File file2 = logCursor.file;
                        RemoteHandler remoteHandler2 = StorageRegistry.defaultStorage;
                        FileStore store2;
                        if (remoteHandler2 == null || (store2 = remoteHandler2.resolveDirectory(file2)) == null) {
                            store2 = new LocalStorage(file2);
                        }
                        long usedSpace2 = store2.listingStamp();
                        long longValue = ((Number) ((q0.a_2) mediaRequestHandler.cache).a()).longValue();
                        synchronized (mediaRequestHandler.lock) {
                            if (logCursor.closedAt == j2) {
                                if ((logCursor.openedAt == j && usedSpace == usedSpace2 && logCursor.length == usedSpace2) || i == 3) {
                                    logCursor.payload = apply2;
                                    logCursor.length = usedSpace2;
                                    logCursor.pendingTime = Long.valueOf(longValue);
                                } else {
                                    i++;
                                    continue;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        synchronized (mediaRequestHandler.lock) {
                            logCursor.finished = false;
                        }
                        throw th;
                    }
                    synchronized (mediaRequestHandler.lock) {
                        logCursor.finished = false;
                    }
                    return;
                }
                synchronized (mediaRequestHandler.lock) {
                    logCursor.finished = false;
                }
                return;
        }
    }
}
