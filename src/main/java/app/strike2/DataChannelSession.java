/*
 * Holds the state of one data-channel session, shared between observer callbacks and request
 * senders. Two monitors split the work: requestLock covers pendingRequests, and bufferLock covers
 * the bufferedUpdates counter that DataChannelObserver increments. sendRequest keeps resending
 * through the signaling queue until one of four things happens: the send task stops asking for a
 * retry, the request leaves pendingRequests, the session closes, or the time limit passes. abort
 * wakes it by notifying both locks.
 */
package app.strike2;

import app.camera.DiagnosticTask;
import app.bridge.TransferHandler;
import app.vehicle.ActionTask;
import app.vehicle.BooleanProvider;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

    public final class DataChannelSession {

        public final PeerConnectionManager signaling;

        public final PhoneSession queue;

        public final TransferHandler logger;

        public DataChannel channel;

        public final RateLimiter limiter;

        public volatile boolean closed;

        public final Object requestLock;

        public final HashMap pendingRequests;

        public final Object bufferLock;

        public long bufferedUpdates;

        public DataChannelSession(PeerConnectionManager signaling, PhoneSession queue, TransferHandler logger) {
            this.signaling = signaling;
            this.queue = queue;
            this.logger = logger;
            this.requestLock = new Object();
            this.bufferLock = new Object();
            this.pendingRequests = new HashMap();
            this.limiter = new RateLimiter();
        }

        /**
         * Marks the session closed at once, so onMessage drops further input and sendRequest exits
         * at its next check; then it hands an ActionTask for this session to the signaling queue.
         */
        public static final void closeChannel(DataChannelSession task) {
            task.closed = true;
            task.signaling.submitForPeer(task.queue, new ActionTask(15, task));
        }

        /**
         * Builds a version-1 error reply with keys v, id and error, encodes it with the charset
         * from x0.a_2, and passes it to runIfAlive so it is sent through the signaling queue.
         */
        public final void sendError(UUID id, String error) throws JSONException {
            String dataString = new JSONObject().put("v", 1).put("id", id.toString()).put("error", error).toString();

            Charset charset = x0.a_2.a;

            byte[] jsonBytes = dataString.getBytes(charset);
            BooleanProvider runTask = new BooleanProvider(this, jsonBytes, 15);
            signaling.runIfAlive(queue, runTask);
        }

        public final void completeRequest(SessionInfo info) {
            SessionInfo sessionInfo = info;
            Object lock = requestLock;
            synchronized (lock) {
                // Removes the entry only if it is this very SessionInfo object, so a different
                // request stored under the same uuid is kept; waiters on requestLock are notified
                // either way.
                if (pendingRequests.get(sessionInfo.uuid) == sessionInfo) {
                    pendingRequests.remove(sessionInfo.uuid);
                }
                lock.notifyAll();
            }
        }

        public final boolean sendRequest(SessionInfo request, byte[] jsonBytes) throws InterruptedException, JSONException {
            SessionInfo sessionInfo = request;
            byte[] messageBytes = jsonBytes;

            while (signaling.isConnectionAlive(queue)) {
                Object lock = requestLock;
                synchronized (lock) {
                    if (closed || pendingRequests.get(sessionInfo.uuid) != sessionInfo) break;
                }
                // Each pass snapshots bufferedUpdates before sending, so if the channel reports a
                // buffer change while the send runs, the wait below is skipped and the resend
                // happens at once.
                Object bufferLock = this.bufferLock;
                long currentUpdates;
                synchronized (bufferLock) {
                    currentUpdates = bufferedUpdates;
                }
                // Set by the send task when the message has to be sent again.
                r0.k_2 retry = new r0.k_2(0);
                DiagnosticTask sendTask = new DiagnosticTask(this, sessionInfo, messageBytes, retry, 1);
                if (!signaling.runIfAlive(queue, sendTask)) break;
                if (!retry.b) return true;
                long now = ((Number) sessionInfo.clock.a()).longValue();
                // The elapsed time since sessionInfo.cursor is measured in whatever units
                // clock.a() returns; once it reaches 45000000000, the peer gets an "unavailable"
                // error and the request fails.
                if (now - sessionInfo.cursor >= 45000000000L) {
                    sendError(sessionInfo.uuid, "unavailable");
                    return false;
                }
                synchronized (bufferLock) {
                    // Waits at most 100 ms for onBufferedAmountChange or abort to notify, then
                    // loops and retries even without a signal.
                    if (bufferedUpdates == currentUpdates) bufferLock.wait(100L);
                }
            }
            // Reached when the connection is no longer alive, the session closed, the request
            // stopped being pending, or runIfAlive refused the send task.
            return false;
        }

        /**
         * Closes the session and forgets every pending request, then notifies both monitors so any
         * thread in sendRequest wakes up and sees closed at its next check.
         */
        public final void abort() {
            Object lock = requestLock;
            synchronized (lock) {
                closed = true;
                pendingRequests.clear();
                lock.notifyAll();
            }
            Object bufferLock = this.bufferLock;
            synchronized (bufferLock) {
                bufferLock.notifyAll();
            }
        }
    }
