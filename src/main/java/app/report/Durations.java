// Small helpers the minifier gathered into one class: the local-server HTTP call the home screen makes, JSON nulls,
// percentages, park counts and the per-hour counts and causes the parked-coverage reports print.
package app.report;

import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import app.bridge.FileStamp;
import app.files.PathInfo;
import app.storage.CaptureRules;
import app.storage.ClipIdentity;
import app.ui.BinaryReply;
import app.ui.IdleReply;
import app.ui.ReadyReply;
import app.ui.RetryReply;
import app.ui.TurnController;
import d0.e_2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.io.FilesKt;
import org.json.JSONObject;

public final class Durations {
    private Durations() {
    }

    /**
     * One request to the app's own server. defaults is the Kotlin default-argument mask of the callers (the
     * timeouts are always left at their defaults). A PIN lock gives IdleReply, a lost session (401) RetryReply,
     * no answer ReadyReply, anything else the status and body.
     */
    public static TurnController request(int defaults, String method, String path, String cookie, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            if (status == 403 && "pin".equals(connection.getHeaderField("X-Strike-Lock"))) {
                return IdleReply.INSTANCE;
            }
            if (status == 401) {
                return RetryReply.INSTANCE;
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = new byte[0];
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    bytes = buffer.toByteArray();
                }
            }
            int retryAfter = 0;
            String retryHeader = connection.getHeaderField("Retry-After");
            if (retryHeader != null) {
                try {
                    retryAfter = Integer.parseInt(retryHeader.trim());
                } catch (NumberFormatException ignored) {
                }
            }
            return new BinaryReply(bytes, status, retryAfter);
        } catch (IOException e) {
            return ReadyReply.INSTANCE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // JSON's null for a missing value.
    public static Object orNull(Object value) {
        return value != null ? value : JSONObject.NULL;
    }

    public static long atLeastZero(long value) {
        return Math.max(0L, value);
    }

    // Whole percent, cut down rather than rounded so "99 %" never stands for 98.6; nothing parked reads 0 %.
    public static String percent(long part, long whole) {
        long percent = whole <= 0L ? 0L : Math.min(100L, Math.max(0L, part * 100L / whole));
        return percent + " %";
    }

    public static String parks(int count) {
        return count == 1 ? "1 park" : count + " parks";
    }

    // How many times falls in each bucket; bucket i runs from starts[i] up to starts[i + 1].
    public static ArrayList bucketCounts(List starts, List times) {
        ArrayList counts = new ArrayList();
        for (int i = 0; i + 1 < starts.size(); i++) {
            long from = ((Number) starts.get(i)).longValue();
            long to = ((Number) starts.get(i + 1)).longValue();
            int count = 0;
            for (Object time : times) {
                long t = ((Number) time).longValue();
                if (t >= from && t < to) {
                    count++;
                }
            }
            counts.add(Integer.valueOf(count));
        }
        return counts;
    }

    // (setup, parks, time parked) for each park label, most parks first.
    public static List setups(List parks) {
        LinkedHashMap<String, long[]> bySetup = new LinkedHashMap<>();
        for (Object item : parks) {
            WakeEpisode park = (WakeEpisode) item;
            if (park.label == null) {
                continue;
            }
            long[] totals = bySetup.computeIfAbsent(park.label, k -> new long[2]);
            totals[0]++;
            totals[1] += park.durationMillis();
        }
        ArrayList result = new ArrayList();
        for (Map.Entry<String, long[]> entry : bySetup.entrySet()) {
            result.add(new e_2(entry.getKey(), Integer.valueOf((int) entry.getValue()[0]), Long.valueOf(entry.getValue()[1])));
        }
        result.sort((a, b) -> Integer.compare((Integer) ((e_2) b).c, (Integer) ((e_2) a).c));
        return result;
    }

    // (cause, blind time, stretches) for each label of the parks' blind stretches, longest first.
    public static List blindByCause(List parks) {
        LinkedHashMap<String, long[]> byCause = new LinkedHashMap<>();
        for (Object item : parks) {
            for (Object stretch : ((WakeEpisode) item).stretches) {
                ElapsedSpan span = (ElapsedSpan) stretch;
                if (span.label == null) {
                    continue;
                }
                long[] totals = byCause.computeIfAbsent(span.label, k -> new long[2]);
                totals[0] += span.duration();
                totals[1]++;
            }
        }
        ArrayList result = new ArrayList();
        for (Map.Entry<String, long[]> entry : byCause.entrySet()) {
            result.add(new e_2(entry.getKey(), Long.valueOf(entry.getValue()[0]), Integer.valueOf((int) entry.getValue()[1])));
        }
        result.sort((a, b) -> Long.compare((Long) ((e_2) b).c, (Long) ((e_2) a).c));
        return result;
    }

    // The file's stamp while it is still the recording the identity names; null once it changed or cannot be read.
    public static FileStamp stampFor(File file, ClipIdentity identity) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            if (identity == null || !identity.equals(CaptureRules.fileSnapshot(attributes))) {
                return null;
            }
            StructStat stat = Os.lstat(file.getPath());
            return new FileStamp(stat.st_dev, stat.st_ino, stat.st_size, stat.st_mtim.tv_sec, stat.st_mtim.tv_nsec, stat.st_ctim.tv_sec, stat.st_ctim.tv_nsec);
        } catch (IOException | ErrnoException e) {
            return null;
        }
    }

    // A clip's revision: a digest of what it is, where it is listed and the file it is now, so any change gives a new key.
    public static String buildKey(String kind, String label, long generation, File folder, String name, FileStamp stamp) {
        DigestBuilder digest = new DigestBuilder();
        digest.addValue(kind);
        digest.addValue(label != null ? label : "");
        digest.addValue(String.valueOf(generation));
        digest.addValue(folder != null ? folder.getPath() : "");
        digest.addValue(name);
        digest.addValue(stamp.toString());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static PathInfo pathComponents(File file) {
        return new PathInfo(FilesKt.toComponents(file));
    }
}
