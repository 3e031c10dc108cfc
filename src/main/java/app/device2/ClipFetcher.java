/*
 * Serves two jobs through the same three fields, chosen by constructor. The no-argument form
 * matches pending alerts to recorded clip segments. noteFrame grows or starts segments and then
 * calls flushReadyClips, which offers each matched alert's clip to a bounded upload queue. The
 * HttpClient form runs timed probe requests: fetchWithinBudget sizes a timeout from the time left
 * before deadline and calls fetch, which records progress in a ConnectionState and returns a
 * ProbeAttempt. Each method casts the fields to the types its own constructor stored.
 */
package app.device2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import app.strike2.ProbeAttempt;
import app.strike2.ConnectionState;
import app.strike2.CommonUtils;
import app.strike2.ProbeTimings;
import app.camera.MediaRequestHandler;
import app.strike.Joiner;
import app.functions.Intrinsics;
import app.storage.Alert;
import app.storage.Segment;
import app.storage.NotificationClip;
import app.http.HttpCall;
import http.HttpClient;
import app.http.HttpClientBuilder;
import app.http.HttpResult;
import textutil.StringUtils;
import httpbody.HttpBody;

public final class ClipFetcher {

    /**
     * Holds the Segment list in the no-argument form, the original HttpClient in the probe form,
     * and the first string or a ShellExecutor in the others.
     */
    public final Object clips;

    public final Object pending;

    public final Serializable uploads;

    /**
     * In the clip form this is a microsecond time: alerts at or before it are dropped. It starts
     * at Long.MIN_VALUE, so nothing is dropped until a segment is evicted. In the probe form it is
     * a System.nanoTime instant.
     */
    public long deadline;

    public ClipFetcher(ShellExecutor shell) {
        this.clips = shell;
        this.pending = new Object();
        this.uploads = new HashMap<>();
    }

    public ClipFetcher() {
        this.clips = new ArrayList<>();
        this.pending = new ArrayList<>();
        // Capacity 200; flushReadyClips uses offer and ignores its result, so clips found while
        // the queue is full are lost, but their alerts are still removed.
        this.uploads = new ArrayBlockingQueue<>(200);
        this.deadline = Long.MIN_VALUE;
    }

    public ClipFetcher(String first, String second, byte[] payload, long time) {
        this.clips = first;
        this.pending = second;
        this.uploads = payload;
        this.deadline = time;
    }

    /**
     * Builds one request with Connection: close and identity encoding and tags it with a fresh
     * ConnectionState. It runs the call under its own timeout and turns the state into a
     * ProbeAttempt. IOException and RuntimeException are caught and reported, not thrown.
     */
    public ProbeAttempt fetch(HttpClient httpClient, String url, boolean credentialed, boolean knownAlive, long timeoutMs) {
        ConnectionState connectionState = new ConnectionState();
        MediaRequestHandler mediaRequestHandler = new MediaRequestHandler();
        mediaRequestHandler.setUrl(url);
        mediaRequestHandler.putHeader("Connection", "close");
        mediaRequestHandler.putHeader("Accept-Encoding", "identity");
        if (credentialed) {
            // Only credentialed probes carry this 4096-character header.
            mediaRequestHandler.putHeader("X-Strike-Padding", StringUtils.repeat(4096, "x"));
        }
        if (((LinkedHashMap) mediaRequestHandler.entries).isEmpty()) {
            mediaRequestHandler.entries = new LinkedHashMap();
        }
        Map map = (LinkedHashMap) mediaRequestHandler.entries;
        Object objCast = ConnectionState.class.cast(connectionState);
        Intrinsics.checkNotNull(objCast);
        // The tag is keyed by ConnectionState.class. fetch never writes connected, tlsDone or
        // answered itself; those are read back from this same object at the end.
        map.put(ConnectionState.class, objCast);
        SurveillanceServer surveillanceServerBuildRequest = mediaRequestHandler.buildRequest();
        httpClient.getClass();
        HttpCall httpCall = new HttpCall(httpClient, surveillanceServerBuildRequest, false);
        httpCall.timeout.setTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        ConcurrentLinkedQueue calls = (ConcurrentLinkedQueue) this.uploads;
        // The call sits in the queue only while it runs; the finally block removes it whether it
        // succeeds or fails.
        calls.add(httpCall);
        Exception error = null;
        try {
            HttpResult httpResult = httpCall.execute();
            try {
                connectionState.lastStatus = httpResult.code;
                // Only when knownAlive is the body drained. Each read adds to lastBytes and stamps
                // lastNanos, which the stall test below measures from.
                if (knownAlive) {
                    HttpBody body = httpResult.body;
                    Intrinsics.checkNotNull(body);
                    InputStream inputStream = body.source().inputStream();
                    byte[] bArr = new byte[8192];
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read < 0) {
                            break;
                        }
                        connectionState.lastBytes += (long) read;
                        connectionState.lastNanos = System.nanoTime();
                    }
                }
                // Reached only after the status, and the body if it was read, came through without
                // an exception.
                connectionState.complete = true;
            } catch (Throwable th) {
                // closes the result, keeping any close failure as suppressed on th
                CommonUtils.closeSafely(httpResult, th);
                throw th;
            }
            httpResult.close();
        } catch (IOException | RuntimeException e) {
            error = e;
        } finally {
            calls.remove(httpCall);
        }
        long jNanoTime = System.nanoTime();
        long elapsedMs = (jNanoTime - connectionState.createdNanos) / 1000000L;
        // A probe counts as timed out only if it did not complete and either an
        // InterruptedIOException ended it or the full timeout elapsed. Example: timeout 3000 ms,
        // incomplete, elapsed 3100 ms gives true.
        boolean timedOut = !connectionState.complete && ((error instanceof InterruptedIOException) || elapsedMs >= timeoutMs);
        // The eighth flag is set when a timed-out probe saw no byte for at least 2000 ms. The
        // error is passed as null on a timeout, so a timeout is not reported twice.
        return new ProbeAttempt(connectionState.connected, connectionState.tlsDone, connectionState.answered, connectionState.lastStatus, connectionState.lastBytes, connectionState.complete, timedOut, timedOut && (jNanoTime - connectionState.lastNanos) / 1000000L >= 2000L, elapsedMs, timedOut ? null : error);
    }

    /**
     * For each pending alert: drop it if it is at or before deadline. Otherwise offer the clip of
     * the first segment spanning its time and drop it. If none spans it but a later segment
     * exists, drop it too; if not, keep it for the next call. Example: segments 10–12 s and 15–16
     * s. An alert at 13 s is dropped because 15 s is later; one at 17 s waits.
     */
    public void flushReadyClips() {
        ArrayList arrayList = (ArrayList) this.clips;
        ArrayList arrayList2 = (ArrayList) this.pending;
        Iterator it = arrayList2.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
        while (it.hasNext()) {
            Object next = it.next();
            Intrinsics.checkNotNullExpressionValue(next, "next(...)");
            Alert alert = (Alert) next;
            long alertUs = alert.atUs;
            // Footage up to deadline has been evicted, so such an alert can never be matched.
            if (alertUs <= this.deadline) {
                it.remove();
                continue;
            }
            int size = arrayList.size();
            Segment found = null;
            for (int i = 0; i < size; i++) {
                Segment segment = (Segment) arrayList.get(i);
                if (segment.firstUs <= alertUs && segment.lastUs >= alertUs) {
                    found = segment;
                    break;
                }
            }
            if (found != null) {
                ((ArrayBlockingQueue) this.uploads).offer(new NotificationClip(found.dir, alert.alertId, found.clip));
                it.remove();
            } else if (!arrayList.isEmpty()) {
                int size2 = arrayList.size();
                for (int i2 = 0; i2 < size2; i2++) {
                    if (((Segment) arrayList.get(i2)).firstUs > alertUs) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    public ProbeAttempt fetchWithinBudget(String url, boolean credentialed, boolean knownAlive) {
        // Milliseconds left before deadline, less a 250 ms margin. Example: 4 s left gives 3750,
        // used as the timeout; 8 s left gives 7750, capped at 5000; 1.6 s left gives 1350, under
        // 1500, so no probe is made.
        long reservedBudgetMs = (this.deadline - System.nanoTime()) / 1000000 - 250;
        if (reservedBudgetMs < 1500) {
            return null;
        }
        return fetch((HttpClient) this.pending, url, credentialed, knownAlive, Math.min(5000L, reservedBudgetMs));
    }

    /**
     * Extends the newest segment when the clip and dir match and the frame is at most 2,000,000 µs
     * after its end; otherwise it opens a new one-frame segment. Example: the segment ends at
     * 5,000,000 µs and a frame arrives at 7,500,000; the 2.5 s gap opens a new segment. The method
     * is synchronized, and flushReadyClips runs under that lock.
     */
    public synchronized void noteFrame(String clip, File dir, long nowUs) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(dir, "dir");
        Segment segment = (Segment) Joiner.lastOrNull((ArrayList) this.clips);
        if (segment == null || !Intrinsics.areEqual(segment.clip, clip) || !Intrinsics.areEqual(segment.dir, dir) || nowUs - segment.lastUs > 2000000) {
            ((ArrayList) this.clips).add(new Segment(clip, dir, nowUs, nowUs));
            // At most 16 segments are kept. Evicting the oldest moves deadline to its end, so
            // alerts only it could have served are dropped.
            if (((ArrayList) this.clips).size() > 16) {
                this.deadline = ((Segment) ((ArrayList) this.clips).remove(0)).lastUs;
            }
            flushReadyClips();
        } else {
            // An earlier timestamp never shrinks the segment.
            if (nowUs > segment.lastUs) {
                segment.lastUs = nowUs;
            }
            flushReadyClips();
        }
    }

    public ClipFetcher(HttpClient yourApi, SocketFactory smallerSockets, ProbeTimings timings, long deadline) {
        Intrinsics.checkNotNullParameter(smallerSockets, "smallerSockets");
        this.clips = yourApi;
        this.deadline = deadline;
        // The derived client, built with the given socket factory, goes into pending, and
        // fetchWithinBudget probes through it; the caller's client is kept unchanged in clips.
        HttpClientBuilder builderA = yourApi.newBuilder();
        builderA.socketFactory(smallerSockets);
        this.pending = new HttpClient(builderA);
        this.uploads = new ConcurrentLinkedQueue();
    }
}
