/*
 * Manages phone peer sessions for one car connection, keyed by the call id carried in each
 * message's type field; handleOffer admits at most two distinct calls. Offers and remote ICE
 * candidates are strictly validated, then handed as tasks to a single-thread executor with a
 * 64-slot queue. A global semaphore of 60 and each session's own sendPermits bound how many tasks
 * can be outstanding. Sessions that fail or are replaced are reset and queued for release on the
 * same executor, and the signaling client is told when a call cannot be served. The lock field
 * guards the shared map and flags in the methods that take it.
 */
package app.strike2;

import android.content.Context;
import android.os.SystemClock;

import app.bridge.RequestRouter;
import app.camera.DiagnosticTask;
import app.dispatch.PageTask;
import app.dispatch.RouteDispatcher;
import app.vehicle.NamedThreadFactory;
import app.vehicle.SessionTask;
import app.vehicle.TaskRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeerConnectionManager {
    public final Context context;
    public final RequestRouter listener;
    public final boolean allowPrivateAddresses;
    public final RouteDispatcher settings;
    public final Object lock = new Object();
    /**
     * Maps a call id to its current session; identity comparison against this map tells whether a
     * session is still the live one.
     */
    public final HashMap peersById = new HashMap();
    /**
     * An offer whose call id is in this set is ignored without a reply.
     */
    public final HashSet acceptedSessionIds = new HashSet();
    /**
     * Call ids with an offer being set up; a second offer for the same call gets "busy" until the
     * id is removed.
     */
    public final HashSet busyIds = new HashSet();
    public final e0.j_2 pendingQueue = new e0.j_2();
    public final e0.j_2 releaseQueue = new e0.j_2();
    /**
     * Caps tasks sent through submitTask; a permit is taken before execute and given back if the
     * executor rejects the task.
     */
    public final Semaphore permits = new Semaphore(60);
    /**
     * One worker and a bounded 64-slot queue; with the default handler, a full queue or a
     * shut-down executor makes execute throw RejectedExecutionException.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue(64), new NamedThreadFactory(15));
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public CarSignalClient signaling;
    public String sessionId;
    public boolean transportReady;
    public boolean restarting;
    public ArrayList relays;
    /**
     * Compared with SystemClock.elapsedRealtime, so it is a monotonic time in milliseconds, not
     * wall-clock time.
     */
    public long deadlineTime;
    public boolean closed;
    /**
     * Set when releasing a session throws; it stops acknowledgeRevokeAll from acknowledging.
     */
    public boolean failed;
    public boolean renegotiating;
    /**
     * True once a release drain task has been submitted; later queuePeerRelease calls only
     * enqueue.
     */
    public boolean draining;
    public boolean released;

    public PeerConnectionManager(Context context, RequestRouter listener, boolean allowPrivateAddresses, RouteDispatcher settings) {
        this.context = context;
        this.listener = listener;
        this.allowPrivateAddresses = allowPrivateAddresses;
        this.settings = settings;
    }

    /**
     * Alive means the manager is not closed, this exact object is still registered for its call
     * id, the peer is open, more than 60 s remain before its scheduledAt, and signaling is ready.
     * Example: at elapsed time 1,000,000 ms, a scheduledAt of 1,070,000 passes (1,060,000 <
     * 1,070,000) and 1,050,000 fails. The lock is reentrant, so runIfAlive can call this while
     * holding it.
     */
    public final boolean isConnectionAlive(PhoneSession peer) {
        synchronized (this.lock) {
            if (!this.closed && this.peersById.get(peer.callId) == peer && peer.open && SystemClock.elapsedRealtime() + 60000 < peer.scheduledAt) {
                CarSignalClient client = this.signaling;
                if (client != null && client.isReady()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The closed flag makes this run once. Each session is reset under the lock, the list goes to
     * a TaskRunnable on the executor, and shutdown then refuses new submissions while queued
     * tasks, that one included, still run.
     */
    public final void close() {
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            Collection values = this.peersById.values();
            Iterable list = e0.m_2.k0(values);
            this.peersById.clear();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((PhoneSession) it.next()).reset();
            }
            this.executor.execute(new TaskRunnable(list, this, 20));
            this.executor.shutdown();
        }
    }

    /**
     * Malformed input is dropped without a reply. The payload needs exactly three keys, version
     * tested with r0.h_2.a against 1, and a sessionId that IceServerParser.UUID_PATTERN accepts.
     * The candidate object needs exactly three keys: a string candidate that isValidIceCandidate
     * accepts under allowPrivateAddresses, an sdpMid that is null or a string of at most 256
     * characters, and an Integer sdpMLineIndex from 0 to 255.
     */
    public final void onRemoteCandidate(StringJsonEvent event) {
        JSONObject jsonObject = event.payload;
        if (jsonObject != null) {
            Object opt = jsonObject.opt("sessionId");
            String str2 = opt instanceof String ? (String) opt : null;
            if (str2 != null) {
                JSONObject optJSONObject = jsonObject.optJSONObject("candidate");
                if (optJSONObject != null) {
                    Object opt2 = optJSONObject.opt("candidate");
                    String str3 = opt2 instanceof String ? (String) opt2 : null;
                    if (str3 != null) {
                        String str4 = null;
                        // isNull is true both for a missing key and for JSON null, so either
                        // leaves sdpMid null; any other non-string value drops the candidate.
                        if (!optJSONObject.isNull("sdpMid")) {
                            Object opt3 = optJSONObject.opt("sdpMid");
                            if (!(opt3 instanceof String)) {
                                return;
                            }
                            str4 = (String) opt3;
                        }
                        Object opt4 = optJSONObject.opt("sdpMLineIndex");
                        // Only an Integer passes, so an index parsed as Long or Double drops the
                        // candidate.
                        if (opt4 instanceof Integer) {
                            int intValue = ((Integer) opt4).intValue();
                            if (jsonObject.length() == 3 && r0.h_2.a(jsonObject.opt("version"), 1) && IceServerParser.UUID_PATTERN.e(str2) && optJSONObject.length() == 3 && CommonUtils.isValidIceCandidate(str3, this.allowPrivateAddresses)) {
                                if (str4 != null && str4.length() > 256) {
                                    return;
                                }
                                if (intValue >= 0 && intValue < 256) {
                                    // A candidate for an unknown call id is dropped. A failed
                                    // submit, from exhausted permits or a rejecting executor,
                                    // tears the session down.
                                    PhoneSession peer = (PhoneSession) this.peersById.get(event.type);
                                    if (peer == null || submitForPeer(peer, new IceCandidateHandler(peer, str2, str4, intValue, str3))) {
                                        return;
                                    }
                                    removePeer(peer);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only if the given object is still the registered session for its call id, so a stale or
     * already-removed session is neither released twice nor reported again. Otherwise the session
     * is unregistered, reset, queued for release and reported to signaling as "connection-failed"
     * with its call and remote ids.
     */
    public final void removePeer(PhoneSession peer) {
        synchronized (this.lock) {
            if (this.peersById.get(peer.callId) == peer) {
                this.peersById.remove(peer.callId);
                peer.reset();
                queuePeerRelease(peer);
                CarSignalClient client = this.signaling;
                if (client != null) {
                    client.reportUnavailable(peer.callId, peer.remoteId, "connection-failed");
                }
            }
        }
    }

    /**
     * Releases every session even if some fail: the first Exception or LinkageError is kept, later
     * ones are dropped, and after the loop it is wrapped in IllegalStateException. By then
     * runSafely has already set failed.
     */
    public final void releaseAll(List list) {
        Throwable exception = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            try {
                runSafely((PhoneSession) it.next());
            } catch (LinkageError e) {
                if (exception == null) {
                    exception = e;
                }
            } catch (Exception exception2) {
                if (exception == null) {
                    exception = exception2;
                }
            }
        }
        if (exception != null) {
            throw new IllegalStateException("Cannot release phone connections", exception);
        }
    }

    /**
     * The acknowledgement goes out only when a session id exists, the transport is ready, no
     * restart is under way, pendingQueue is empty and nothing has failed; otherwise the method
     * returns without sending. A carId that differs from the session id, or a send that sendJson
     * reports as failed, makes the client fail.
     */
    public final void acknowledgeRevokeAll(CarSignalClient client) throws JSONException {
        String str = this.sessionId;
        if (str == null || !this.transportReady || this.restarting || !this.pendingQueue.isEmpty() || this.failed) {
            return;
        }
        if (!str.equals(client.carId) || !client.sendJson(new JSONObject().put("type", "transport-revoke-all-ack").put("id", str))) {
            client.fail("Acme Cloud connection unavailable");
        }
    }

    /**
     * Offers with a non-UUID sessionId, an accepted call id, or arriving during renegotiation are
     * ignored without a reply. Every other rejection is reported: malformed offers get
     * "invalid-offer", no relays or less than 60 s before deadlineTime get "relay-unavailable",
     * and a call already in busyIds or a third concurrent call gets "busy". A successful path
     * leaves the call id in busyIds.
     */
    public final void handleOffer(CarSignalClient client, StringJsonMessage message) {
        PhoneSession phoneSession;
        JSONObject jSONObject = message.payload;
        Object obj = jSONObject.opt("sessionId");
        String str = obj instanceof String ? (String) obj : null;
        if (str == null || !IceServerParser.UUID_PATTERN.e(str) || this.acceptedSessionIds.contains(message.type) || this.renegotiating) {
            return;
        }
        Object opt = jSONObject.opt("sdp");
        String str2 = opt instanceof String ? (String) opt : null;
        boolean restart = r0.h_2.a(jSONObject.opt("restart"), Boolean.TRUE);
        // The key count must match exactly: with restart true the payload holds sessionId, sdp,
        // version and restart (4), and otherwise 3. A payload carrying restart:false therefore has
        // 4 keys against 3 and is rejected.
        int i = restart ? 4 : 3;
        if (jSONObject.length() != i || !r0.h_2.a(jSONObject.opt("version"), 1) || str2 == null || str2.length() == 0) {
            client.reportUnavailable(message.type, str, "invalid-offer");
            return;
        }
        byte[] bytes = str2.getBytes(x0.a_2.a);
        if (bytes.length > 60000) {
            client.reportUnavailable(message.type, str, "invalid-offer");
            return;
        }
        boolean z = this.allowPrivateAddresses;
        w0.v_2 lines = x0.l_2.Q(str2);
        Iterator it = lines.a.iterator();
        int i2 = 0;
        while (it.hasNext()) {
            String preserveIndices = x0.l_2.p0((String) lines.b.d(it.next()), '\r');
            if (x0.t_2.B(preserveIndices, "m=", false)) {
                Pattern compile = Pattern.compile("m=application [0-9]{1,5} (UDP|TCP)/DTLS/SCTP webrtc-datachannel");
                // i2 counts m= lines that match the data-channel regex. The increment sits after
                // the match in the ||, so a non-matching line rejects before it is counted.
                // Example: two valid data-channel sections push i2 to 2 and reject on the second.
                if (!compile.matcher(preserveIndices).matches() || (i2 = i2 + 1) > 1) {
                    client.reportUnavailable(message.type, str, "invalid-offer");
                    return;
                }
            }
            // An offer that lists remote candidates is rejected outright.
            if (x0.t_2.B(preserveIndices, "a=remote-candidates:", false)) {
                client.reportUnavailable(message.type, str, "invalid-offer");
                return;
            }
            if (x0.t_2.B(preserveIndices, "a=candidate:", false)) {
                // Dropping the leading "a=" leaves "candidate:..." for the same check that
                // onRemoteCandidate applies.
                String substring = preserveIndices.substring(2);
                if (!CommonUtils.isValidIceCandidate(substring, z)) {
                    client.reportUnavailable(message.type, str, "invalid-offer");
                    return;
                }
            }
        }
        // The offer must contain exactly one data channel media section
        if (i2 != 1) {
            client.reportUnavailable(message.type, str, "invalid-offer");
            return;
        }
        ArrayList arrayList = this.relays;
        if (arrayList == null) {
            client.reportUnavailable(message.type, str, "relay-unavailable");
            return;
        }
        // The new session receives deadlineTime as its end, so at least 60 s of it must remain,
        // the same margin isConnectionAlive asks for.
        if (!client.isReady() || SystemClock.elapsedRealtime() + 60000 >= this.deadlineTime) {
            client.reportUnavailable(message.type, str, "relay-unavailable");
            return;
        }
        // add returns false for a call id already present, so only one offer per call is set up at
        // a time.
        if (!this.busyIds.add(message.type)) {
            client.reportUnavailable(message.type, str, "busy");
            return;
        }
        phoneSession = (PhoneSession) this.peersById.get(message.type);
        // A restart needs an existing session for this call, and brings a new session id for it.
        if (restart) {
            // A restart needs an existing session, and r0.h_2.a must not accept its remoteId
            // against the new session id.
            if (phoneSession == null || r0.h_2.a(phoneSession.remoteId, str)) {
                this.busyIds.remove(message.type);
                client.reportUnavailable(message.type, str, "invalid-offer");
                return;
            } else {
                PhoneSession phoneSession2 = phoneSession;
                // The restart runs as a task on the existing session; if it cannot be queued,
                // removePeer tears the session down and reports it.
                if (!submitForPeer(phoneSession2, new CameraReportTask(phoneSession2, str, str2, arrayList, this, message, 0))) {
                    this.busyIds.remove(message.type);
                    removePeer(phoneSession2);
                    return;
                }
                return;
            }
        }
        // Only brand-new calls count against the cap of two; a repeat offer for a known call
        // replaces its session.
        if (phoneSession == null && this.peersById.size() >= 2) {
            this.busyIds.remove(message.type);
            client.reportUnavailable(message.type, str, "busy");
            return;
        }
        PhoneSession peer = phoneSession;
        if (phoneSession != null) {
            // The old session is reset now. It is handed to DiagnosticTask with the new one, and
            // here it is queued for release only if that task cannot be submitted.
            peer.reset();
        }
        PhoneSession peer2 = new PhoneSession(this, client, message.type, str, str2, arrayList, this.deadlineTime, this.settings);
        // The new session is registered before the submit so that later candidates for this call
        // find it; on rejection each step is undone.
        this.peersById.put(message.type, peer2);
        if (!submitForPeer(peer2, new DiagnosticTask(peer, this, peer2, message, 6))) {
            this.busyIds.remove(message.type);
            this.peersById.remove(message.type);
            peer2.reset();
            if (peer != null) {
                queuePeerRelease(peer);
            }
            client.reportUnavailable(message.type, str, "busy");
        }
    }

    public final void queuePeerRelease(PhoneSession peer) {
        this.releaseQueue.addLast(peer);
        // A drain task that is already submitted is expected to pick up this entry; if submitting
        // a new drain task is rejected, the signaling client is failed instead.
        if (this.draining) {
            return;
        }
        this.draining = true;
        try {
            this.executor.execute(new PageTask(17, this));
        } catch (RejectedExecutionException unused) {
            CarSignalClient client = this.signaling;
            if (client != null) {
                client.fail("Acme Cloud connection unavailable");
            }
        }
    }

    /**
     * Holding the lock across both the check and the action means code that also takes the lock
     * cannot close or replace the session between them.
     */
    public final boolean runIfAlive(PhoneSession peer, q0.a_2 action) {
        synchronized (this.lock) {
            if (!isConnectionAlive(peer)) {
                return false;
            }
            return ((Boolean) action.a()).booleanValue();
        }
    }

    /**
     * Never blocks: with no free permit the task is refused and false is returned.
     */
    public final boolean submitTask(q0.a_2 action) {
        Semaphore semaphore = this.permits;
        if (!semaphore.tryAcquire()) {
            return false;
        }
        try {
            this.executor.execute(new TaskRunnable(action, this, 19));
            return true;
        } catch (RejectedExecutionException unused) {
            // Returning the permit keeps the count in step with the tasks actually queued.
            semaphore.release();
            return false;
        }
    }

    /**
     * Takes one of the session's own permits, then a global one through submitTask; if the global
     * step fails, the session permit is given back, so a refused task holds neither. A session
     * with no permits left is refused without touching the global semaphore.
     */
    public final boolean submitForPeer(PhoneSession peerSession, q0.a_2 supplier) {
        Semaphore semaphore = peerSession.sendPermits;
        if (!semaphore.tryAcquire()) {
            return false;
        }
        if (submitTask(new SessionTask(supplier, peerSession, 28))) {
            return true;
        }
        semaphore.release();
        return false;
    }

    /**
     * Sets failed under the lock before rethrowing, so acknowledgeRevokeAll stops acknowledging
     * once any release has failed.
     */
    public final void runSafely(PhoneSession peer) {
        try {
            peer.release();
        } catch (Exception e) {
            synchronized (this.lock) {
                this.failed = true;
            }
            throw e;
        } catch (LinkageError e2) {
            synchronized (this.lock) {
                this.failed = true;
            }
            throw e2;
        }
    }
}
