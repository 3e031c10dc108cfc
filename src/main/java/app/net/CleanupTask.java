/*
 * Runs one of three kinds of scheduled work chosen by taskType: 0 calls a supplier once, 1 evicts
 * idle pooled connections, and any other value sends a ping on a stream connection. runOnce
 * returns the delay in nanoseconds before the next run, 0 to run again at once, or -1 for no
 * rerun.
 */
package app.net;

import connection.CameraModel;
import connection.EventListener;

import app.call.Supplier;

import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import streams.StreamConnection;

import util.IoUtils;

public final class CleanupTask extends Task {
    public final int taskType;
    public final Object owner;

    public CleanupTask(EventListener eventListener, String name) {
        super(name, true);
        // Pool cleanup: taskType is fixed to 1 and the pool is the owner.
        this.taskType = 1;
        this.owner = eventListener;
    }

    public CleanupTask(String name, Object owner, int taskType) {
        super(name, true);
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final long runOnce() {
        long j;
        int i;
        int i2;
        switch (this.taskType) {
            case 0:
                ((Supplier) this.owner).get();
                return -1L;
            case 1:
                // Closes the longest idle connection once the idle limits are exceeded;
                // otherwise returns the delay until the next check, or -1 when nothing is left.
                EventListener eventListener = (EventListener) this.owner;
                long nanoTime = System.nanoTime();
                CameraModel cameraModel = null;
                Iterator it = eventListener.connections.iterator();
                i = 0;
                i2 = 0;
                j = Long.MIN_VALUE;
                // Counts busy and idle connections, each checked under its own lock, and remembers
                // the one idle longest; the start value Long.MIN_VALUE lets any idle connection
                // win.
                while (it.hasNext()) {
                    CameraModel refCameraModel = (CameraModel) it.next();
                    Intrinsics.checkNotNullExpressionValue(refCameraModel, "connection");
                    synchronized (refCameraModel) {
                        int i3 = eventListener.callCount(refCameraModel, nanoTime);
                        if (i3 > 0) {
                            i2++;
                        } else {
                            i++;
                            long refLong = nanoTime - refCameraModel.idleAtNanos;
                            if (refLong > j) {
                                cameraModel = refCameraModel;
                                j = refLong;
                            }
                        }
                    }
                }
                long refLong1 = eventListener.keepAliveNanos;
                long refLong2 = j;
                j = refLong1;
                // No eviction while the longest idle time is under keep-alive and the idle count
                // is within the limit: keep-alive 300 s with longest idle 120 s means a recheck in
                // 180 s, and with only busy connections the wait is one full keep-alive.
                if (refLong2 < j && i <= eventListener.maxIdleConnections) {
                    if (i > 0) {
                        j -= refLong2;
                    } else {
                        if (i2 > 0) {
                            return j;
                        }
                        return -1L;
                    }
                } else {
                    Intrinsics.checkNotNull(cameraModel);
                    synchronized (cameraModel) {
                        if (!cameraModel.calls.isEmpty()) {
                            return 0L;
                        }
                        // If the connection gained a call or its idle timestamp moved since the
                        // scan, this sum no longer equals nanoTime, and 0 asks for an immediate
                        // rescan.
                        if (cameraModel.idleAtNanos + refLong2 != nanoTime) {
                            return 0L;
                        }
                        cameraModel.noNewExchanges = true;
                        eventListener.connections.remove(cameraModel);
                    }
                    // The socket is closed outside the lock, and returning 0 lets another eviction
                    // pass run right away.
                    Socket refSocket = cameraModel.socket;
                    Intrinsics.checkNotNull(refSocket);
                    IoUtils.closeQuietly(refSocket);
                    if (eventListener.connections.isEmpty()) {
                        eventListener.cleanupQueue.cancelAll();
                    }
                    return 0L;
                }
                return j;
            default:
                StreamConnection fileTemplate2 = (StreamConnection) this.owner;
                fileTemplate2.getClass();
                try {
                    // A failed ping fails the whole connection with its exception; the task
                    // returns -1 either way.
                    fileTemplate2.writer.ping(false, 2, 0);
                } catch (IOException e) {
                    fileTemplate2.failConnection(2, 2, e);
                }
                return -1L;
        }
    }
}
