/*
 * Runs one of two background loops on a server socket, chosen by mode, until the socket closes.
 * Mode 0 accepts connections, records each socket in the server's shared quaternary set and hands
 * it to the tertiary pool as a ConnectionTask. If the pool rejects the task, the socket is removed
 * from the set and closed. Any other mode is a watchdog that wakes once a second and closes
 * sockets in the store map whose recorded timestamp is at least 30 seconds old.
 */
package app.bridge;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.device.AppLog;
import app.device2.SurveillanceServer;
import app.vehicle.ConnectionTask;

public final class HttpServerTask implements Runnable {
    public final int mode;
    public final SurveillanceServer server;
    public final ServerSocket serverSocket;

    public HttpServerTask(SurveillanceServer surveillanceServer, ServerSocket serverSocket, int mode) {
        this.mode = mode;
        this.server = surveillanceServer;
        this.serverSocket = serverSocket;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ServerSocket serverSocket = this.serverSocket;
        SurveillanceServer server = this.server;
        switch (mode) {
            case 0: {
                // This set is shared with connection handlers; LiveViewTask removes its socket
                // from it when it finishes.
                ConcurrentHashMap.KeySetView sockets = (ConcurrentHashMap.KeySetView) server.quaternary;
                while (!serverSocket.isClosed()) {
                    // Accepts the next connection, retrying once a second while accepting fails
                    boolean failed = false;
                    while (true) {
                        Socket socket;
                        if (!serverSocket.isClosed() && !Thread.currentThread().isInterrupted()) {
                            try {
                                socket = serverSocket.accept();
                                // failed only becomes true after a sleep-and-retry, so the
                                // restored message is logged once, on the first success after an
                                // outage.
                                if (failed) {
                                    AppLog.debug("HttpServer", "Dashboard connections restored");
                                }
                            } catch (IOException e) {
                                // A failure caused by the socket closing or the thread being
                                // interrupted skips both the log and the retry, leaving socket
                                // null so run returns.
                                if (!serverSocket.isClosed() && !Thread.currentThread().isInterrupted()) {
                                    // Only the first failure of an outage is logged; later ones
                                    // retry silently.
                                    if (!failed) {
                                        AppLog.warn("HttpServer",
                                                "The dashboard could not accept a connection; retrying: "
                                                + e.getMessage(), null);
                                    }
                                    try {
                                        Thread.sleep(1000L);
                                        failed = true;
                                        continue;
                                    } catch (InterruptedException interrupted) {
                                        // Restores the interrupt flag. Falling through sets socket
                                        // to null, which ends run.
                                        Thread.currentThread().interrupt();
                                    }
                                }
                                socket = null;
                            }
                        } else {
                            socket = null;
                        }
                        // Null covers every shutdown case: a closed socket, an interrupted thread
                        // or an interrupted sleep.
                        if (socket == null) {
                            return;
                        }
                        // The socket is added before execute, so it is already tracked while it
                        // waits in the pool's queue.
                        sockets.add(socket);
                        try {
                            ((ThreadPoolExecutor) server.tertiary).execute(new ConnectionTask(server, socket, 28));
                            // break returns to the outer loop, which checks isClosed again before
                            // the next accept.
                            break;
                        } catch (RejectedExecutionException e) {
                            // The pool refused the task, so tracking is undone and the socket
                            // closed. A close failure is ignored and accepting continues either
                            // way.
                            sockets.remove(socket);
                            try {
                                socket.close();
                                break;
                            } catch (IOException ignored) {
                                break;
                            }
                        }
                    }
                }
                return;
            }
            default: {
                // Maps each socket to a System.nanoTime reading, compared against the cutoff
                // below.
                ConcurrentHashMap transferTimes = (ConcurrentHashMap) server.store;
                while (!serverSocket.isClosed()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // An interrupt ends the watchdog by propagating InterruptedException
                        // unchecked.
                        throw sneakyThrow(e);
                    }
                    // Example: with nanoTime at 100,000,000,000 the cutoff is 70,000,000,000, so
                    // an entry stamped 70,000,000,000 is dropped and one stamped 71,000,000,000
                    // stays.
                    long cutoff = System.nanoTime() - TimeUnit.MILLISECONDS.toNanos(30000L);
                    for (Map.Entry entry : (Set<Map.Entry>) transferTimes.entrySet()) {
                        Socket key = (Socket) entry.getKey();
                        long lastActivity = ((Number) entry.getValue()).longValue();
                        // remove(key, value) succeeds only if the timestamp is still the one just
                        // read, so a transfer that refreshed its entry in the meantime is kept.
                        if (lastActivity <= cutoff && transferTimes.remove(key, Long.valueOf(lastActivity))) {
                            AppLog.warn("HttpServer", "a clip transfer stopped moving for 30s and was dropped",
                                    null);
                            try {
                                // The entry is already gone, so a close failure needs no further
                                // handling.
                                key.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
