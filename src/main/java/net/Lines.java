// An R8 merge of small stdlib helpers (listOf(element), listOfNotNull, Char.isWhitespace,
// Reader.readText and forEachLine), as the first commit calls it, with one app helper moved in
// (fitScale).
package net;

import app.bridge.HttpResponse;
import app.storage.CacheSnapshot;
import app.storage.CacheState;
import app.storage.ClipHolder;
import app.storage.ClipUtils;
import app.strike2.NetUtils;

import java.util.Collections;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;

public final class Lines {
    private Lines() {
    }

    /** listOf(element) */
    public static <T> List<T> listOf(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> of(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> single(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> singleton(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOf(element) */
    public static <T> List<T> singletonList(T element) {
        return CollectionsKt.listOf(element);
    }

    /** listOfNotNull(element) */
    public static <T> List<T> toLines(T element) {
        return CollectionsKt.listOfNotNull(element);
    }

    /** Char.isWhitespace */
    public static boolean isSpace(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Char.isWhitespace */
    public static boolean isWhitespace(char c) {
        return CharsKt.isWhitespace(c);
    }

    /** Reader.readText */
    public static String readText(Reader reader) throws IOException {
        return TextStreamsKt.readText(reader);
    }

    /** Reader.forEachLine */
    @SuppressWarnings("unchecked")
    public static void forEachLine(Reader reader, Function1<? super String, ?> action) throws IOException {
        TextStreamsKt.forEachLine(reader, (Function1<? super String, Unit>) action);
    }

    /**
     * The app's fill scale for a video of sourceWidth x sourceHeight stretched over a view of
     * width x height: the axis that overflows is scaled up so the picture keeps its shape and
     * fills the view, cropped about the centre. An unknown source size gives (1, 1).
     */
    public static Pair<Float, Float> fitScale(int width, int height, int sourceWidth, int sourceHeight) {
        if (width <= 0 || height <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            return new Pair<>(1.0f, 1.0f);
        }
        float viewAspect = width / (float) height;
        float sourceAspect = sourceWidth / (float) sourceHeight;
        if (sourceAspect > viewAspect) {
            return new Pair<>(sourceAspect / viewAspect, 1.0f);
        }
        return new Pair<>(1.0f, viewAspect / sourceAspect);
    }

    /**
     * A thumbnail cache answer as the server sends it: the JPEG with the clip length the phone reads, 202 while
     * the picture is not made yet, 503 when none can be had now.
     */
    public static HttpResponse toResponse(ClipUtils result) {
        if (result instanceof ClipHolder) {
            CacheSnapshot snapshot = ((ClipHolder) result).snapshot;
            return new HttpResponse(200, "image/jpeg", snapshot.bytes, null,
                    Collections.singletonMap("X-Clip-Duration-Ms", String.valueOf(snapshot.stamp)), 8);
        }
        return NetUtils.pendingResponse(result == CacheState.UNAVAILABLE ? 503 : 202);
    }
    /**
     * One event clip as the dashboard lists it: the keys of a recording clip (id, kind, date,
     * time, bytes, layout and size) and the event's own. The hero camera is named only while the
     * preview shows it; marks and deterrents only when asked for.
     */
    public static org.json.JSONObject toJson(app.events.RecordedEvent event, boolean withMarks, boolean previewCamera) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("id", event.id);
            json.put("kind", event.kind.name().toLowerCase(java.util.Locale.US));
            json.put("date", event.date);
            json.put("time", event.time);
            json.put("bytes", event.size);
            json.put("nativeOutput", event.nativeCamera || event.rear);
            json.put("cameraLayout", event.rear ? "rear" : event.nativeCamera ? "native" : "mosaic");
            if (event.width != null && event.height != null) {
                json.put("width", event.width.intValue()).put("height", event.height.intValue());
            }
            if (event.seen != null) {
                json.put("seen", event.seen);
                json.put("score", (double) event.score);
            }
            if (event.distance != null) {
                json.put("distance", event.distance);
            }
            json.put("notified", event.notified);
            if (previewCamera && event.heroCamera != null) {
                json.put("heroCamera", event.heroCamera.label);
            }
            if (withMarks) {
                org.json.JSONArray marks = new org.json.JSONArray();
                // The event's marks as EventStore merges them, a span each.
                for (Object item : (List<?>) event.marks) {
                    app.events.MarkSpan mark = (app.events.MarkSpan) item;
                    org.json.JSONObject markJson = new org.json.JSONObject().put("atMs", mark.startMs).put("seen", mark.seen)
                            .put("endMs", mark.endMs);
                    if (mark.distance != null) {
                        markJson.put("distance", mark.distance);
                    }
                    marks.put(markJson);
                }
                json.put("marks", marks);
                json.put("deterrents", app.strike.MapUtils.toJson((List<?>) event.deterrents));
            }
            return json;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** toJson */
    public static org.json.JSONObject clipJson(app.events.RecordedEvent event, boolean withMarks, boolean previewCamera) {
        return toJson(event, withMarks, previewCamera);
    }

    /**
     * The 4-byte head of a live packet sent to the phone: format version 1, the packet type, a flag byte (1 when a
     * session uuid follows) and a reserved 0; then the uuid's 16 bytes when there is one.
     */
    public static void putHeader(java.nio.ByteBuffer buffer, byte type, java.util.UUID uuid) {
        buffer.put((byte) 1).put(type).put((byte) (uuid == null ? 0 : 1)).put((byte) 0);
        if (uuid != null) {
            buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        }
    }
}
