/*
 * Dispatches versioned JSON requests by their op string and serves two kinds of chunked transfer.
 * Clip transfers live in a ClipCache and come back as binary frames. A single in-memory log or
 * report session comes back as Base64 JSON chunks. handleRequest checks the envelope (a canonical
 * UUID id, v equal to 1, and a string op), hands most ops to static helpers on RequestRouter, and
 * keeps the open, read and close steps for transfers here. A session is created by openSession,
 * read by readChunk, and ended by closeSession, an idle timeout or close, and those paths touch
 * session and expiry only while holding lock. The booleanProvider gate and the store's closed
 * state are checked before and after the work, so a shutdown in between produces no reply.
 */
package app.bridge;

import app.device.AppLog;
import app.device2.ClipFetcher;
import app.vehicle.BooleanProvider;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * At most one log or report session exists at a time, because openSession answers busy while one
 * is held or while another open is still fetching its body.
 */
public final class TransferHandler implements AutoCloseable {

    /**
     * The active log or report transfer, or null; within this class it is read and written only
     * under lock. By use, clips holds its transfer id, pending its kind, uploads its body bytes,
     * and deadline its last access time in milliseconds from System.nanoTime.
     */
    public ClipFetcher session;
    /**
     * Future of the scheduled expiry task for session; whenever the session is dropped here, it is
     * cancelled without interruption and then cleared.
     */
    public ScheduledFuture expiry;
    /**
     * Clip transfer state; its isClosed flag gates handleRequest, both before and after dispatch,
     * and toJson.
     */
    public final ClipCache store;
    public final Object lock;
    public final RequestRouter responses;
    /**
     * True while openSession runs the supplier outside lock, so a second open answers busy instead
     * of racing to install its own session.
     */
    public boolean opening;

    /**
     * The clip cache is built from the router's clip index, status provider and library provider,
     * so the cache and this handler share the same router.
     */
    public TransferHandler(RequestRouter responses) {
        this.responses = responses;
        this.store = new ClipCache(responses.clipIndex, responses.statusProvider, responses.libraryProvider);
        this.lock = new Object();
    }

    @Override
    public final void close() {
        synchronized (lock) {
            this.session = null;
            Future e = this.expiry;
            if (e != null) {
                // cancel(false) lets an expiry task that is already running finish rather than
                // interrupting it.
                e.cancel(false);
            }
            this.expiry = null;
        }
        store.close();
    }

    /**
     * Validates a clip.read request and answers with a binary frame of up to 49152 bytes from the
     * clip store, or with a JSON error. A missing or mistyped field, or a value out of range,
     * gives invalid-request; an ErrorResult reason from the store is passed through unchanged.
     */
    public final HttpUtils readClip(UUID uuid, String requestId, JSONObject request) {
        if (RequestRouter.hasExactKeys(request, "v", "id", "op", "transfer", "offset", "length")) {
            String clip = null;
            Object transferValue = request.opt("transfer");
            if (transferValue instanceof String) {
                clip = (String) transferValue;
            }
            if (clip == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            Long offsetValue = RequestRouter.asLong(request.opt("offset"));
            if (offsetValue != null) {
                long offset = offsetValue.longValue();
                Long lengthValue = RequestRouter.asLong(request.opt("length"));
                if (lengthValue != null) {
                    long length = lengthValue.longValue();
                    // length runs from 1 to 49152, which matches the chunkBytes that openClip
                    // advertises. The last test keeps offset + length - 1 from overflowing: offset
                    // = Long.MAX_VALUE passes with length 1 but fails with length 2.
                    if (RequestRouter.isUuid(clip) && offset >= 0 && 1 <= length && length < 49153 && offset <= Long.MAX_VALUE - (length - 1)) {
                        // The cast to int cannot truncate, because length is at most 49152 here.
                        ReadResult result = this.store.readBytes(offset, clip, (int) length);
                        if (result instanceof ByteChunk) {
                            ByteChunk byteChunk = (ByteChunk) result;
                            byte[] data = byteChunk.data;
                            // Binary frame: magic bytes, request UUID, offset, chunk value, then the data itself
                            ByteBuffer buffer = ByteBuffer.allocate(data.length + 36).order(ByteOrder.BIG_ENDIAN);
                            // The header is 4 marker bytes + 16 UUID bytes + 8 offset bytes + 8
                            // checksum bytes = 36, which is the +36 in the allocation; a 100-byte
                            // chunk yields a 136-byte frame.
                            buffer.put(new byte[]{83, 84, 67, 49});
                            // Echoes the request's UUID, not the transfer id, as two big-endian
                            // longs, most significant half first.
                            buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
                            buffer.putLong(offset).putLong(byteChunk.checksum).put(data);
                            byte[] frame = buffer.array();
                            Intrinsics.checkNotNullExpressionValue(frame, "array(...)");
                            // The finished frame is tagged with the transfer id, not the request
                            // id.
                            return new TaggedPayload(clip, frame);
                        } else if (result instanceof ErrorResult) {
                            return RequestRouter.error(requestId, ((ErrorResult) result).reason);
                        } else {
                            // Reached only if readBytes returns a ReadResult that is neither
                            // ByteChunk nor ErrorResult.
                            throw new NoWhenBranchMatchedException();
                        }
                    }
                    return RequestRouter.error(requestId, "invalid-request");
                }
                return RequestRouter.error(requestId, "invalid-request");
            }
            return RequestRouter.error(requestId, "invalid-request");
        }
        return RequestRouter.error(requestId, "invalid-request");
    }

    /**
     * Ends the current log or report session only when both the transfer id and the kind match.
     * The kind comes from the op ("report" or "log"), so logs.close cannot end a report session.
     * No session, or either mismatch, gives not-found.
     */
    public final IpcResponse closeSession(String requestId, String kind, JSONObject request) throws JSONException {
        if (RequestRouter.hasExactKeys(request, "v", "id", "op", "transfer")) {
            String clip = null;
            Object transferValue = request.opt("transfer");
            if (transferValue instanceof String) {
                clip = (String) transferValue;
            }
            if (clip == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            if (RequestRouter.isUuid(clip)) {
                synchronized (this.lock) {
                    ClipFetcher current = this.session;
                    // Matching and clearing happen under the same lock, so the session cannot be
                    // replaced between the comparison and the reset.
                    if (!Intrinsics.areEqual(current != null ? (String) current.clips : null, clip)) {
                        return RequestRouter.error(requestId, "not-found");
                    }
                    ClipFetcher latest = this.session;
                    if (!Intrinsics.areEqual(latest != null ? (String) latest.pending : null, kind)) {
                        return RequestRouter.error(requestId, "not-found");
                    }
                    this.session = null;
                    Future e = this.expiry;
                    if (e != null) {
                        e.cancel(false);
                    }
                    this.expiry = null;
                }
                // The reply is built after leaving lock, because only the session fields need it.
                RequestRouter requestRouter = this.responses;
                JSONObject payload = new JSONObject().put("closed", true);
                Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                return requestRouter.success(requestId, kind, payload);
            }
            return RequestRouter.error(requestId, "invalid-request");
        }
        return RequestRouter.error(requestId, "invalid-request");
    }

    /**
     * Releases a clip transfer through the store. When release returns false the answer is
     * not-found, and when it returns true the answer is a clip reply with closed set to true.
     */
    public final IpcResponse closeClip(String requestId, JSONObject request) throws JSONException {
        if (RequestRouter.hasExactKeys(request, "v", "id", "op", "transfer")) {
            String clip = null;
            Object transferValue = request.opt("transfer");
            if (transferValue instanceof String) {
                clip = (String) transferValue;
            }
            if (clip == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            if (RequestRouter.isUuid(clip)) {
                if (this.store.release(clip)) {
                    JSONObject payload = new JSONObject().put("closed", true);
                    Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                    return this.responses.success(requestId, "clip", payload);
                }
                return RequestRouter.error(requestId, "not-found");
            }
            return RequestRouter.error(requestId, "invalid-request");
        }
        return RequestRouter.error(requestId, "invalid-request");
    }

    /**
     * Returns null, meaning no reply, when the provider reports false or the store is closed,
     * either on entry or after the op has run. Errors found before the id is validated carry a
     * null id, and every later error carries the request id.
     */
    public final HttpUtils handleRequest(JSONObject request, BooleanProvider booleanProvider) throws JSONException {
        if (((Boolean) booleanProvider.invoke()).booleanValue() && !this.store.isClosed()) {
            Object idValue = request.opt("id");
            String requestId = null;
            if (idValue instanceof String) {
                requestId = (String) idValue;
            }
            if (requestId == null) {
                // Without a string id there is nothing to echo, so the error carries null.
                return RequestRouter.error(null, "invalid-request");
            }
            UUID requestUuid;
            try {
                requestUuid = UUID.fromString(requestId);
            } catch (IllegalArgumentException e) {
                return RequestRouter.error(null, "invalid-request");
            }
            // Only the canonical lowercase form passes. An uppercase id still parses, but toString
            // lowercases it, so the comparison fails and the request is rejected.
            if (Intrinsics.areEqual(requestUuid.toString(), requestId)) {
                Long version = RequestRouter.asLong(request.opt("v"));
                // Only protocol version 1 is served; a missing v, or any other value, gives
                // invalid-request with a null id.
                if (version != null && version.longValue() == 1) {
                    Object opValue = request.opt("op");
                    String op = null;
                    if (opValue instanceof String) {
                        op = (String) opValue;
                    }
                    if (op == null) {
                        return RequestRouter.error(requestId, "invalid-request");
                    }
                    HttpUtils response = null;
                    try {
                        // Branches on op.hashCode() and then confirms with equals, because
                        // different strings can share a hash; a matching hash with different text
                        // falls through to invalid-request.
                        int hashCode = op.hashCode();
                        RequestRouter requestRouter = this.responses;
                        switch (hashCode) {
                            case -1648407000:
                                if (op.equals("clip.open")) {
                                    response = openClip(requestId, request, booleanProvider);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -1648328332:
                                if (op.equals("clip.read")) {
                                    response = readClip(requestUuid, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -1617678733:
                                if (op.equals("notification.clip")) {
                                    response = RequestRouter.sendNotification(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -1491284183:
                                if (op.equals("logs.open")) {
                                    // logs.open and report.open share openSession and differ only
                                    // in kind and in the supplier that produces the body.
                                    response = openSession(requestId, request, booleanProvider, "log", requestRouter.statusCache);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -1491205515:
                                if (op.equals("logs.read")) {
                                    response = readChunk(requestId, "log", request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -1274831380:
                                if (op.equals("report.status")) {
                                    // Read-only ops such as report.status accept only v, id and
                                    // op, and wrap the supplier's HttpResponse under the given
                                    // kind.
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "report", (HttpResponse) requestRouter.exporter.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -969259894:
                                if (op.equals("event.bands")) {
                                    response = RequestRouter.getBands(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -892481550:
                                if (op.equals("status")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "status", (HttpResponse) requestRouter.bandsProvider.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -557063118:
                                if (op.equals("updates.get")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "updates", (HttpResponse) requestRouter.eventLog.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -471766850:
                                if (op.equals("report.close")) {
                                    // report.close and logs.close share closeSession, and the kind
                                    // passed in fixes which session each may end.
                                    response = closeSession(requestId, "report", request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -456765656:
                                if (op.equals("report.start")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "report", (HttpResponse) requestRouter.snapshot.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -291951932:
                                if (op.equals("report.open")) {
                                    response = openSession(requestId, request, booleanProvider, "report", requestRouter.reporter);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case -291873264:
                                if (op.equals("report.read")) {
                                    response = readChunk(requestId, "report", request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 94750499:
                                if (op.equals("clips")) {
                                    response = RequestRouter.listClips(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 338999509:
                                if (op.equals("byd.get")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "byd", (HttpResponse) requestRouter.featureState.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 339011041:
                                if (op.equals("byd.set")) {
                                    response = RequestRouter.setFeature(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 376449478:
                                if (op.equals("services.get")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "services", (HttpResponse) requestRouter.lifecycle.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 398929417:
                                if (op.equals("clip.delete")) {
                                    response = RequestRouter.deleteClip(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 404558926:
                                if (op.equals("services.recorder")) {
                                    response = RequestRouter.setServices(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 427799002:
                                if (op.equals("clip.close")) {
                                    response = closeClip(requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 443385272:
                                if (op.equals("clip.thumb")) {
                                    response = RequestRouter.getThumb(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 533228299:
                                if (op.equals("settings.get")) {
                                    response = RequestRouter.getSettings(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 533239831:
                                if (op.equals("settings.set")) {
                                    response = RequestRouter.putSetting(requestRouter, requestId, request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 1003639033:
                                if (op.equals("logs.close")) {
                                    response = closeSession(requestId, "log", request);
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            case 1529639652:
                                if (op.equals("updates.check")) {
                                    response = RequestRouter.hasExactKeys(request, "v", "id", "op") ? requestRouter.wrapResponse(requestId, "updates", (HttpResponse) requestRouter.clipLog.invoke()) : RequestRouter.error(requestId, "invalid-request");
                                    break;
                                }
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                            default:
                                response = RequestRouter.error(requestId, "invalid-request");
                                break;
                        }
                    } catch (Exception e) {
                        // Only I/O failures map to "unavailable"; anything else propagates
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        // Any partial result is discarded, and the caller gets unavailable with
                        // its own id.
                        response = RequestRouter.error(requestId, "unavailable");
                    }
                    // Checked again after the work: if the gate turned false or the store closed
                    // meanwhile, the computed response is dropped and null is returned.
                    if (!((Boolean) booleanProvider.invoke()).booleanValue() || this.store.isClosed()) {
                        return null;
                    }
                    return response;
                }
                return RequestRouter.error(null, "invalid-request");
            }
            return RequestRouter.error(null, "invalid-request");
        }
        return null;
    }

    /**
     * Returns the router's tracker result, or null when the store is closed or the tracker throws.
     * A failure is logged with only the exception's class name, not its message or stack trace.
     */
    public final JSONObject toJson() {
        if (this.store.isClosed()) {
            return null;
        }
        try {
            return (JSONObject) this.responses.tracker.invoke();
        } catch (Exception e) {
            e0.j_2 logger = AppLog.buffer;
            AppLog.warn("Live", "Camera layout is unavailable: ".concat(e.getClass().getSimpleName()), (Throwable) null);
            return null;
        }
    }

    /**
     * Opens a clip transfer in the store. The reply carries its transfer id and total size, a
     * fixed chunkBytes of 49152 (the largest length readClip accepts) and bulk set to 1.
     */
    public final IpcResponse openClip(String requestId, JSONObject request, BooleanProvider booleanProvider) throws JSONException {
        if (RequestRouter.hasExactKeys(request, "v", "id", "op", "collection", "clip", "revision")) {
            String collection = RequestRouter.readCollection(request);
            if (collection == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            String revision = null;
            Object clipValue = request.opt("clip");
            String clipName = clipValue instanceof String ? (String) clipValue : null;
            if (clipName == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            Object revisionValue = request.opt("revision");
            if (revisionValue instanceof String) {
                revision = (String) revisionValue;
            }
            if (revision != null) {
                // The clip name must be 1 to 128 characters long and the revision must match
                // Validators.hashPattern; an empty name, for example, gives invalid-request
                // without touching the store.
                if (!(clipName.length() == 0) && clipName.length() <= 128 && Validators.hashPattern.matcher(revision).matches()) {
                    OpenResult result = this.store.openClip(collection, clipName, revision, booleanProvider);
                    if (result instanceof OpenData) {
                        OpenData openData = (OpenData) result;
                        JSONObject payload = new JSONObject().put("transfer", openData.transfer).put("total", openData.total).put("chunkBytes", 49152).put("bulk", 1);
                        Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                        return this.responses.success(requestId, "clip", payload);
                    } else if (result instanceof ErrorResult) {
                        return RequestRouter.error(requestId, ((ErrorResult) result).reason);
                    } else {
                        // Reached only if openClip returns an OpenResult that is neither OpenData
                        // nor ErrorResult.
                        throw new NoWhenBranchMatchedException();
                    }
                }
                return RequestRouter.error(requestId, "invalid-request");
            }
            return RequestRouter.error(requestId, "invalid-request");
        }
        return RequestRouter.error(requestId, "invalid-request");
    }

    /**
     * Fetches a whole body from supplier and holds it as the single session of the given kind, for
     * chunked reads. First, under lock, it drops a session idle for two minutes, then claims the
     * opening flag or answers busy. Outside lock it takes the shared semaphore and runs the
     * supplier. Under lock again it installs the session and its expiry timer if the gate still
     * allows it.
     */
    public final IpcResponse openSession(String requestId, JSONObject request, BooleanProvider booleanProvider, String kind, Function0 supplier) throws JSONException {
        if (RequestRouter.hasExactKeys(request, "v", "id", "op")) {
            synchronized (this.lock) {
                ClipFetcher current = this.session;
                if (current != null) {
                    java.util.regex.Pattern pattern = Validators.hashPattern;
                    // Milliseconds derived from System.nanoTime, which is monotonic, so wall-clock
                    // changes do not shift the idle time.
                    long nowMillis = System.nanoTime() / 1000000;
                    long lastAccess = current.deadline;
                    // 120000 ms is two minutes: a session last touched at 5000 is dropped by any
                    // open arriving at 125000 or later.
                    if (nowMillis - lastAccess >= 120000) {
                        this.session = null;
                        Future e = this.expiry;
                        if (e != null) {
                            e.cancel(false);
                        }
                        this.expiry = null;
                    }
                }
                // A live session or an open already in flight both answer busy; otherwise this
                // call claims the slot by setting opening.
                if (!this.opening && this.session == null) {
                    this.opening = true;
                } else {
                    return RequestRouter.error(requestId, "busy");
                }
            }
            // From here on, the finally block clears opening on every exit, including the busy,
            // error and exception paths below.
            try {
                Semaphore semaphore = Validators.lock;
                // tryAcquire does not wait: if the static semaphore in Validators has no permit,
                // the request answers busy at once.
                if (!semaphore.tryAcquire()) {
                    return RequestRouter.error(requestId, "busy");
                }
                HttpResponse httpResponse;
                try {
                    httpResponse = (HttpResponse) supplier.invoke();
                } catch (Throwable t) {
                    Validators.lock.release();
                    throw t;
                }
                // The permit is given back before the status and size checks, so a rejected body
                // does not hold it.
                semaphore.release();
                if (httpResponse.status != 200) {
                    // Any status other than 200 is turned into an error reply by
                    // RequestRouter.errorForStatus.
                    return RequestRouter.errorForStatus(httpResponse.status, requestId);
                }
                // Bodies over 16 MiB (16777216 bytes) are refused, and a body of exactly 16777216
                // bytes is accepted.
                if (httpResponse.body.length > 16777216) {
                    return RequestRouter.error(requestId, "too-large");
                }
                String uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                synchronized (this.lock) {
                    // Checked again under lock: if a shutdown happened during the fetch, no
                    // session is installed and the answer is unavailable.
                    if (((Boolean) booleanProvider.invoke()).booleanValue() && !this.store.isClosed()) {
                        // The creation time becomes the first last-access time, so the idle window
                        // starts when the session opens.
                        ClipFetcher created = new ClipFetcher(uuid, kind, httpResponse.body, System.nanoTime() / 1000000);
                        this.session = created;
                        // Scheduled once on Validators.executor, 120000 ms after creation; the
                        // future is kept so that close, closeSession and the stale checks can
                        // cancel it.
                        this.expiry = Validators.executor.schedule(new ScheduledTask(this, created, 1), 120000, TimeUnit.MILLISECONDS);
                    } else {
                        return RequestRouter.error(requestId, "unavailable");
                    }
                }
                RequestRouter requestRouter = this.responses;
                // total tells the caller the full body length, so it knows when to stop issuing
                // reads.
                JSONObject payload = new JSONObject().put("transfer", uuid).put("total", httpResponse.body.length);
                Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                return requestRouter.success(requestId, kind, payload);
            } finally {
                synchronized (this.lock) {
                    this.opening = false;
                }
            }
        }
        return RequestRouter.error(requestId, "invalid-request");
    }

    /**
     * Returns up to length bytes of the session body as Base64 JSON, after checking that the
     * transfer id and kind match and that the session has not been idle for two minutes. A
     * successful read refreshes the idle clock.
     */
    public final IpcResponse readChunk(String requestId, String kind, JSONObject request) throws JSONException {
        byte[] chunk;
        if (RequestRouter.hasExactKeys(request, "v", "id", "op", "transfer", "offset", "length")) {
            String clip = null;
            Object transferValue = request.opt("transfer");
            if (transferValue instanceof String) {
                clip = (String) transferValue;
            }
            if (clip == null) {
                return RequestRouter.error(requestId, "invalid-request");
            }
            Long offsetValue = RequestRouter.asLong(request.opt("offset"));
            if (offsetValue != null) {
                long offset = offsetValue.longValue();
                Long lengthValue = RequestRouter.asLong(request.opt("length"));
                if (lengthValue != null) {
                    long length = lengthValue.longValue();
                    // length runs from 1 to 32768; offset is checked against the body size later,
                    // under lock.
                    if (RequestRouter.isUuid(clip) && offset >= 0 && 1 <= length && length < 32769) {
                        synchronized (this.lock) {
                            ClipFetcher current = this.session;
                            if (current == null) {
                                return RequestRouter.error(requestId, "not-found");
                            }
                            // A mismatched id or kind answers not-found, the same as having no
                            // session, so a report transfer cannot be read through logs.read.
                            if (!((String) current.clips).equals(clip) || !((String) current.pending).equals(kind)) {
                                return RequestRouter.error(requestId, "not-found");
                            }
                            java.util.regex.Pattern pattern = Validators.hashPattern;
                            long nowMillis = System.nanoTime() / 1000000;
                            long lastAccess = current.deadline;
                            // A stale session found here is removed at once, even if its expiry
                            // task has not yet fired.
                            if (nowMillis - lastAccess >= 120000) {
                                this.session = null;
                                Future e = this.expiry;
                                if (e != null) {
                                    e.cancel(false);
                                }
                                this.expiry = null;
                                return RequestRouter.error(requestId, "not-found");
                            }
                            // Reading keeps the session alive
                            current.deadline = System.nanoTime() / 1000000;
                            byte[] data = (byte[]) current.uploads;
                            // An offset equal to the body length is allowed and returns an empty
                            // chunk; anything beyond it gives invalid-request.
                            if (offset > data.length) {
                                return RequestRouter.error(requestId, "invalid-request");
                            }
                            // The end is clamped to the body: a 100-byte body read at offset 90
                            // with length 32 returns bytes 90 to 99, ten bytes in all. Both int
                            // casts fit because offset is at most data.length here.
                            chunk = ArraysKt.copyOfRange(data, (int) offset, (int) Math.min(data.length, length + offset));
                        }
                        RequestRouter requestRouter = this.responses;
                        // Encoding works on the copied range after leaving lock, so later changes
                        // to the session do not affect this reply.
                        JSONObject payload = new JSONObject().put("offset", offset).put("bytes", Base64.getEncoder().encodeToString(chunk));
                        Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                        return requestRouter.success(requestId, kind, payload);
                    }
                    return RequestRouter.error(requestId, "invalid-request");
                }
                return RequestRouter.error(requestId, "invalid-request");
            }
            return RequestRouter.error(requestId, "invalid-request");
        }
        return RequestRouter.error(requestId, "invalid-request");
    }
}
