/*
 * Turns parsed JSON requests into IpcResponse envelopes by validating them and calling one of the
 * injected collaborators. Each static handler first requires an exact key set, then checks each
 * field's JSON type, then its ranges and patterns, and returns "invalid-request" at the first
 * failure. A collaborator's result is cast to HttpResponse and usually passed through
 * wrapResponse, which maps status codes to error codes, caps bodies at 65536 bytes, parses the
 * body as a JSON object and hands it to success. success builds the ok envelope and reads the
 * volatile featureFlags, which is the only mutable field.
 */
package app.bridge;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.StateSupplier;
import app.dispatch.RouteDispatcher;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;
import q0.a_2;
import q0.l_2;
import q0.p_2;
import q0.q_2;
import app.call.s_2;

public final class RequestRouter {
    public final ActionTask bandsProvider;
    public final RouteDispatcher clipsProvider;
    public final RouteDispatcher clipIndex;
    public final RouteDispatcher bandsSource;
    public final q_2 statusProvider;
    public final l_2 libraryProvider;
    public final l_2 settingsProvider;
    public final q_2 settingsWriter;
    public final s_2 clipFileProvider;
    public final p_2 thumbnailProvider;
    public final p_2 thumbnailScaler;
    public final a_2 statusCache;
    public final l_2 notificationSender;
    public final a_2 lifecycle;
    public final l_2 servicesToggle;
    public final a_2 featureState;
    public final p_2 featureToggle;
    public final a_2 eventLog;
    public final a_2 clipLog;
    public final a_2 snapshot;
    public final a_2 exporter;
    public final a_2 reporter;
    public final a_2 tracker;
    /**
     * Volatile so that a reassignment from another thread is seen by the next success call; its
     * a() result is cast to Boolean and decides the clipHttp marker on status payloads.
     */
    public volatile a_2 featureFlags;

    /**
     * Three fields (statusProvider, libraryProvider, thumbnailScaler) are filled from shared
     * singletons rather than from parameters, and several parameters are stored under fields with
     * other names, for example the clipsProvider argument becomes bandsProvider and lastEvent
     * becomes thumbnailProvider.
     */
    public RequestRouter(ActionTask clipsProvider, RouteDispatcher clipsSource, RouteDispatcher snapshot, RouteDispatcher recorderOff, DaemonCallback appVersion, RouteDispatcher reportState, RouteDispatcher stateProvider, RouteDispatcher lastEvent, ActionTask exporter, DaemonCallback reporter, ActionTask tracker, DaemonCallback connectNetwork, ActionTask bleManager, RouteDispatcher bleClient, ActionTask bleHandler, ActionTask bleAdapter, ActionTask bleSource, ActionTask persistence, ActionTask floatingPermission, ActionTask callback) {
        OpenPhoneClipFunction openPhoneClipFunction = OpenPhoneClipFunction.INSTANCE;
        PhoneFileStampFunction phoneFileStampFunction = PhoneFileStampFunction.INSTANCE;
        ThumbnailCompactor thumbnailCompactor = ThumbnailCompactor.compactor;
        this.bandsProvider = clipsProvider;
        this.clipsProvider = clipsSource;
        this.clipIndex = snapshot;
        this.bandsSource = recorderOff;
        this.statusProvider = openPhoneClipFunction;
        this.libraryProvider = phoneFileStampFunction;
        this.settingsProvider = appVersion;
        this.settingsWriter = reportState;
        this.clipFileProvider = stateProvider;
        this.thumbnailProvider = lastEvent;
        this.thumbnailScaler = thumbnailCompactor;
        this.statusCache = exporter;
        this.notificationSender = reporter;
        this.lifecycle = tracker;
        this.servicesToggle = connectNetwork;
        this.featureState = bleManager;
        this.featureToggle = bleClient;
        this.eventLog = bleHandler;
        this.clipLog = bleAdapter;
        this.snapshot = bleSource;
        this.exporter = persistence;
        this.reporter = floatingPermission;
        this.tracker = callback;
        this.featureFlags = new StateSupplier(15);
    }

    /**
     * Needs exactly the seven keys v, id, op, clip, start, limit and revision; a missing or extra
     * key fails before any field is read.
     */
    public static final IpcResponse getBands(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "clip", "start", "limit", "revision")) {
            return error(id, "invalid-request");
        }
        Object clipValue = request.opt("clip");
        String clip = clipValue instanceof String ? (String) clipValue : null;
        if (clip == null) {
            return error(id, "invalid-request");
        }
        Long startValue = asLong(request.opt("start"));
        if (startValue == null) {
            return error(id, "invalid-request");
        }
        long start = startValue.longValue();
        Long limitValue = asLong(request.opt("limit"));
        if (limitValue == null) {
            return error(id, "invalid-request");
        }
        long limit = limitValue.longValue();
        Object revisionValue = request.opt("revision");
        String revision = revisionValue instanceof String ? (String) revisionValue : null;
        if (revision == null) {
            return error(id, "invalid-request");
        }
        // Range rules: clip of 1 to 128 characters, start from 0 to Integer.MAX_VALUE, limit from
        // 1 to 50, and revision of exactly 64 lowercase hex digits. For example, start 2147483648
        // or limit 51 is rejected here.
        if (clip.length() == 0 || clip.length() > 128 || start < 0 || start > 2147483647L || 1 > limit || limit >= 51 || !Validators.hashPattern.matcher(revision).matches()) {
            return error(id, "invalid-request");
        }
        // The int casts cannot truncate because the bounds above keep start and limit within int
        // range.
        return router.wrapResponse(id, "bands", (HttpResponse) router.bandsSource.f(clip, (int) start, (int) limit, revision));
    }

    public static final IpcResponse deleteClip(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "collection", "clip", "location", "storageRevision", "revision")) {
            return error(id, "invalid-request");
        }
        String collection = readCollection(request);
        if (collection == null) {
            return error(id, "invalid-request");
        }
        Object clipValue = request.opt("clip");
        String clip = clipValue instanceof String ? (String) clipValue : null;
        if (clip == null) {
            return error(id, "invalid-request");
        }
        Object locationValue = request.opt("location");
        String location = locationValue instanceof String ? (String) locationValue : null;
        if (location == null) {
            return error(id, "invalid-request");
        }
        Long storageRevisionValue = asLong(request.opt("storageRevision"));
        if (storageRevisionValue == null) {
            return error(id, "invalid-request");
        }
        long storageRevision = storageRevisionValue.longValue();
        Object revisionValue = request.opt("revision");
        String revision = revisionValue instanceof String ? (String) revisionValue : null;
        if (revision == null) {
            return error(id, "invalid-request");
        }
        JSONObject pendingBody = null;
        // namePattern allows dots, so the separate ".." test is what rejects names such as "a..b".
        // location must be exactly "internal", "sd" or "usb", and a negative storageRevision is
        // rejected.
        if (!Validators.namePattern.matcher(clip).matches() || clip.contains("..") || !Arrays.asList("internal", "sd", "usb").contains(location) || storageRevision < 0 || !Validators.hashPattern.matcher(revision).matches()) {
            return error(id, "invalid-request");
        }
        HttpResponse response = (HttpResponse) router.clipFileProvider.e(collection, clip, location, storageRevisionValue, revision);
        int status = response.status;
        byte[] body = response.body;
        // A 503 with a JSON body flagged "pending" means the clip is still being prepared.
        if (status == 503 && response.contentType.equals("application/json") && body.length <= 65536) {
            try {
                // Parsing is tried only for bodies of at most 65536 bytes. A parse failure leaves
                // pendingBody null, so the request falls through to wrapResponse, which maps 503
                // to "unavailable".
                pendingBody = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException ignored) {
            }
            // Objects.equals against Boolean.TRUE means only a JSON true counts; "true" as a
            // string or 1 does not make the response pending.
            if (Objects.equals(pendingBody != null ? pendingBody.opt("pending") : null, Boolean.TRUE)) {
                return error(id, "pending");
            }
        }
        return router.wrapResponse(id, "clip", response);
    }

    /**
     * Only the collection is read; readCollection limits it to "recording" or "surveillance".
     */
    public static final IpcResponse getSettings(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "collection")) {
            return error(id, "invalid-request");
        }
        String collection = readCollection(request);
        if (collection == null) {
            return error(id, "invalid-request");
        }
        return router.wrapResponse(id, "settings", (HttpResponse) router.settingsProvider.d(collection));
    }

    public static final IpcResponse listClips(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "collection", "start", "limit", "revision")) {
            return error(id, "invalid-request");
        }
        String collection = readCollection(request);
        if (collection == null) {
            return error(id, "invalid-request");
        }
        Long startValue = asLong(request.opt("start"));
        if (startValue == null) {
            return error(id, "invalid-request");
        }
        long start = startValue.longValue();
        Long limitValue = asLong(request.opt("limit"));
        if (limitValue == null) {
            return error(id, "invalid-request");
        }
        long limit = limitValue.longValue();
        Object revisionValue = request.opt("revision");
        String revision = revisionValue instanceof String ? (String) revisionValue : null;
        if (revision == null) {
            return error(id, "invalid-request");
        }
        // The first page may be requested without a revision.
        if (start < 0 || start > 2147483647L || 1 > limit || limit >= 51 || (!Validators.hashPattern.matcher(revision).matches() && (start != 0 || revision.length() != 0))) {
            return error(id, "invalid-request");
        }
        // The steps below repeat wrapResponse inline: a non-200 status is mapped, a body over
        // 65536 bytes is too large, an unparsable body is unavailable, and the payload goes under
        // "clips".
        HttpResponse response = (HttpResponse) router.clipsProvider.f(collection, (int) start, (int) limit, revision);
        int status = response.status;
        byte[] body = response.body;
        if (status != 200) {
            return errorForStatus(status, id);
        }
        if (body.length > 65536) {
            return error(id, "too-large");
        }
        JSONObject payload;
        try {
            payload = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return error(id, "unavailable");
        }
        return router.success(id, "clips", payload);
    }

    /**
     * The event must be a canonical UUID, and a 202 from the sender is reported as "pending"
     * instead of being mapped by errorForStatus, which would give "unavailable".
     */
    public static final IpcResponse sendNotification(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "event")) {
            return error(id, "invalid-request");
        }
        Object eventValue = request.opt("event");
        String event = eventValue instanceof String ? (String) eventValue : null;
        if (event == null) {
            return error(id, "invalid-request");
        }
        if (!isUuid(event)) {
            return error(id, "invalid-request");
        }
        HttpResponse response = (HttpResponse) router.notificationSender.d(event);
        if (response.status == 202) {
            return error(id, "pending");
        }
        return router.wrapResponse(id, "notification", response);
    }

    public static final IpcResponse setFeature(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "feature", "enabled")) {
            return error(id, "invalid-request");
        }
        Object featureValue = request.opt("feature");
        String feature = featureValue instanceof String ? (String) featureValue : null;
        if (feature == null) {
            return error(id, "invalid-request");
        }
        // The feature name must match one of these four exactly, including case.
        if (!Arrays.asList("dashcam", "trafficMonitor", "navigation", "wakeWord").contains(feature)) {
            return error(id, "invalid-request");
        }
        Object enabledValue = request.opt("enabled");
        // Only a JSON boolean is accepted; the string "true" or the number 1 leaves enabled null
        // and ends in "invalid-request".
        Boolean enabled = enabledValue instanceof Boolean ? (Boolean) enabledValue : null;
        if (enabled != null) {
            return router.wrapResponse(id, "byd", (HttpResponse) router.featureToggle.c(feature, enabled));
        }
        return error(id, "invalid-request");
    }

    public static final IpcResponse setServices(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "enabled")) {
            return error(id, "invalid-request");
        }
        Object enabledValue = request.opt("enabled");
        Boolean enabled = enabledValue instanceof Boolean ? (Boolean) enabledValue : null;
        if (enabled == null) {
            return error(id, "invalid-request");
        }
        // enabled is non-null here, so the autoboxed value handed to servicesToggle.d is always
        // true or false.
        return router.wrapResponse(id, "services", (HttpResponse) router.servicesToggle.d(enabled));
    }

    public static final IpcResponse putSetting(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "collection", "key", "value")) {
            return error(id, "invalid-request");
        }
        String collection = readCollection(request);
        if (collection == null) {
            return error(id, "invalid-request");
        }
        Object keyValue = request.opt("key");
        String key = keyValue instanceof String ? (String) keyValue : null;
        if (key == null) {
            return error(id, "invalid-request");
        }
        Object valueValue = request.opt("value");
        String value = valueValue instanceof String ? (String) valueValue : null;
        if (value == null) {
            return error(id, "invalid-request");
        }
        // key must have 1 to 100 characters; value may be empty but may not exceed 256 characters.
        if (key.length() == 0 || key.length() > 100 || value.length() > 256) {
            return error(id, "invalid-request");
        }
        HttpResponse response = (HttpResponse) router.settingsWriter.b(collection, key, value);
        int status = response.status;
        // 400 becomes "invalid-setting" and 409 becomes "update-in-progress". Because both are
        // checked before wrapResponse, a 409 here never reaches the generic "library-changed"
        // mapping; every other status, 200 included, goes to wrapResponse.
        return status != 400 ? status != 409 ? router.wrapResponse(id, "settings", response) : error(id, "update-in-progress") : error(id, "invalid-setting");
    }

    public static final IpcResponse getThumb(RequestRouter router, String id, JSONObject request) throws JSONException {
        if (!hasExactKeys(request, "v", "id", "op", "collection", "clip")) {
            return error(id, "invalid-request");
        }
        String collection = readCollection(request);
        if (collection == null) {
            return error(id, "invalid-request");
        }
        Object clipValue = request.opt("clip");
        String clip = clipValue instanceof String ? (String) clipValue : null;
        if (clip == null) {
            return error(id, "invalid-request");
        }
        if (!Validators.namePattern.matcher(clip).matches() || clip.contains("..")) {
            return error(id, "invalid-request");
        }
        HttpResponse response = (HttpResponse) router.thumbnailProvider.c(collection, clip);
        int status = response.status;
        // Both 202 and 503 mean "pending" and are tested before the non-200 mapping, which would
        // otherwise turn them into "unavailable".
        if (status == 202 || status == 503) {
            return error(id, "pending");
        }
        if (status != 200) {
            return errorForStatus(status, id);
        }
        byte[] body = response.body;
        // Oversized thumbnails are recompressed before giving up.
        if (body.length > 48000) {
            // The scaler gets the raw bytes and the 48000-byte target; its result is cast to
            // byte[], and a null result ends the request as "unavailable".
            body = (byte[]) router.thumbnailScaler.c(body, 48000);
            if (body == null) {
                return error(id, "unavailable");
            }
        }
        // Checked again because the scaler's output may still exceed the target. Base64 of 48000
        // bytes is 64000 characters, which leaves room for the rest of the envelope under
        // success's 65536-byte cap.
        if (body.length > 48000) {
            return error(id, "too-large");
        }
        JSONObject payload = new JSONObject().put("clip", clip).put("jpeg", Base64.getEncoder().encodeToString(body));
        // The duration header is optional; a missing value, a non-numeric value or a value of 0 or
        // less is simply left out of the payload instead of failing the request.
        String durationHeader = (String) response.headers.get("X-Clip-Duration-Ms");
        if (durationHeader != null) {
            Long duration;
            try {
                duration = Long.valueOf(durationHeader);
            } catch (NumberFormatException e) {
                duration = null;
            }
            if (duration != null && duration.longValue() > 0) {
                payload.put("durationMs", duration.longValue());
            }
        }
        Objects.requireNonNull(payload);
        return router.success(id, "thumb", payload);
    }

    /**
     * Returns the collection only when it is the string "recording" or "surveillance"; a missing
     * key, a non-string value or any other text gives null.
     */
    public static String readCollection(JSONObject request) {
        Object value = request.opt("collection");
        String collection = value instanceof String ? (String) value : null;
        if (collection == null) {
            return null;
        }
        if (collection.equals("recording") || collection.equals("surveillance")) {
            return collection;
        }
        return null;
    }

    /**
     * The id is written as JSONObject.NULL when null, because org.json's put with a null value
     * removes the key instead of writing it. Any Throwable raised while building the envelope is
     * rethrown unchanged through sneakyThrow.
     */
    public static IpcResponse error(String id, String code) {
        try {
            byte[] bytes = new JSONObject().put("v", 1).put("id", id == null ? JSONObject.NULL : id).put("ok", false).put("error", code).toString().getBytes(StandardCharsets.UTF_8);
            return new IpcResponse(bytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mapping: 404 gives "not-found", 409 "library-changed", 413 "too-large" and 422
     * "invalid-metadata"; any other status, 200 included, gives "unavailable". For example, 500
     * gives "unavailable".
     */
    public static IpcResponse errorForStatus(int status, String id) {
        return error(id,
                status != 404
                ? status != 409 ? status != 413 ? status != 422 ? "unavailable" : "invalid-metadata" : "too-large"
                : "library-changed" : "not-found");
    }

    /**
     * Accepts only JSON integers that org.json holds as Integer or Long; an Integer is widened. A
     * Double such as 1.0, a numeric string such as "5", or any other type gives null, which
     * callers report as "invalid-request".
     */
    public static Long asLong(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf(((Number) value).intValue());
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return null;
    }

    // True only if the request has exactly the given keys and no others.
    public static boolean hasExactKeys(JSONObject request, String... keys) {
        // The count check plus the presence of every listed key rules out extra keys only when the
        // listed keys are distinct; callers pass distinct names.
        if (request.length() != keys.length) {
            return false;
        }
        int length = keys.length;
        int i = 0;
        while (i < length) {
            if (!request.has(keys[i])) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * The round trip accepts only the canonical lowercase 8-4-4-4-12 form. UUID.fromString also
     * accepts uppercase digits or short groups such as "1-1-1-1-1", but toString then gives
     * lowercase, zero-padded text that no longer equals the input, so these return false.
     */
    public static boolean isUuid(String value) {
        try {
            return Objects.equals(UUID.fromString(value).toString(), value);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Applies the shared status, size and parse checks before success. The body must parse as a
     * JSON object, so a JSON array body also ends as "unavailable".
     */
    public final IpcResponse wrapResponse(String id, String key, HttpResponse response) throws JSONException {
        int status = response.status;
        byte[] body = response.body;
        if (status != 200) {
            return errorForStatus(status, id);
        }
        if (body.length > 65536) {
            return error(id, "too-large");
        }
        JSONObject payload;
        try {
            payload = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return error(id, "unavailable");
        }
        return success(id, key, payload);
    }

    /**
     * For the "status" key, clipBulk is added to the envelope and, when featureFlags reports true,
     * clipHttp is added inside the caller's payload. That payload is already in the envelope by
     * reference, so it still appears in the output. A serialized envelope over 65536 bytes is
     * replaced by a "too-large" error.
     */
    public final IpcResponse success(String id, String key, JSONObject payload) throws JSONException {
        JSONObject envelope = new JSONObject().put("v", 1).put("id", id).put("ok", true).put(key, payload);
        if (key.equals("status")) {
            envelope.put("clipBulk", 1);
            if ((Boolean) this.featureFlags.a()) {
                payload.put("clipHttp", 1);
            }
        }
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        return bytes.length <= 65536 ? new IpcResponse(bytes) : error(id, "too-large");
    }

    // Rethrows a checked exception without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); no value is
        // ever returned.
        throw (T) thrown;
    }
}
