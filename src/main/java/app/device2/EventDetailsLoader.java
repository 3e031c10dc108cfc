// The daemon's logs of the event clips it is still writing, by (folder, clip name): notification ids seen for a
// clip are kept here and written to the clip's JSON sidecar in the background, at most once a second per clip.
package app.device2;

import app.storage.FileStore;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventDetailsLoader {
    private static final long SEND_INTERVAL_MS = 1000L;
    // When each log was last written out (elapsed realtime).
    private static final Map<EventLog, Long> sentAt = new WeakHashMap<>();

    public final ConcurrentHashMap<Pair<File, String>, EventLog> eventsByKey = new ConcurrentHashMap<>();
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "event-details");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Future<?> pending;

    /** A log is due when forced, or when it was not written out in the last second. */
    public static boolean isDue(EventLog log, boolean force, long now) {
        if (force) {
            return true;
        }
        Long last;
        synchronized (sentAt) {
            last = sentAt.get(log);
        }
        return last == null || now - last >= SEND_INTERVAL_MS || now < last;
    }

    /** Waits for the write in progress; 0 waits as long as it takes. */
    public void awaitPending(long timeoutMs) {
        Future<?> current = this.pending;
        if (current == null) {
            return;
        }
        try {
            if (timeoutMs <= 0) {
                current.get();
            } else {
                current.get(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {
        }
    }

    /** Writes the log's notification ids into its clip's sidecar in the background. */
    public void sendEvent(EventLog log) {
        Pair<File, String> key = null;
        for (Map.Entry<Pair<File, String>, EventLog> entry : this.eventsByKey.entrySet()) {
            if (entry.getValue() == log) {
                key = entry.getKey();
                break;
            }
        }
        if (key == null) {
            return;
        }
        long now = ((Number) ElapsedClock.INSTANCE.invoke()).longValue();
        synchronized (sentAt) {
            sentAt.put(log, now);
        }
        File dir = key.getFirst();
        String clip = key.getSecond();
        ArrayList<String> ids;
        int count;
        synchronized (log) {
            ids = new ArrayList<>(log.seen);
            count = log.sentCount;
        }
        this.pending = this.writer.submit(() -> {
            if (write(dir, clip, ids)) {
                synchronized (log) {
                    log.syncedCount = count;
                }
            }
        });
    }

    // Adds the ids the sidecar does not list yet; false when it could not be read or written.
    private static boolean write(File dir, String clip, ArrayList<String> ids) {
        RemoteHandler provider = StorageRegistry.defaultStorage;
        FileStore storage = provider != null ? provider.resolveDirectory(dir) : null;
        if (storage == null) {
            storage = new LocalStorage(dir);
        }
        String sidecar = (clip.endsWith(".mp4") ? clip.substring(0, clip.length() - 4) : clip) + ".json";
        try {
            JSONObject details = storage.getEntry(sidecar) != null
                    ? new JSONObject(new String(storage.readBytes(sidecar), StandardCharsets.UTF_8)) : new JSONObject();
            JSONArray listed = details.optJSONArray("notificationIds");
            if (listed == null) {
                listed = new JSONArray();
            }
            ArrayList<String> known = new ArrayList<>();
            for (int i = 0; i < listed.length(); i++) {
                known.add(listed.optString(i));
            }
            for (String id : ids) {
                if (!known.contains(id)) {
                    listed.put(id);
                }
            }
            details.put("notificationIds", listed);
            storage.writeBytes(sidecar, details.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException | RuntimeException e) {
            Notifications.logLine("warn", "Events", "could not save the notifications of " + clip + ": " + e.getMessage());
            return false;
        }
    }
}
