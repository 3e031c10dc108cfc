// An R8 merge of small stdlib helpers (closeFinally, addSuppressed, Grouping.eachCount), as the
// first commit calls it, with app helpers moved in: the local dashboard's URLs, the interface
// name, the ICE ufrag of an SDP and the parked-state check of the car-only actions.
package net;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import kotlin.ExceptionsKt;
import kotlin.collections.Grouping;
import kotlin.collections.GroupingKt;
import kotlin.jdk7.AutoCloseableKt;

public final class NetworkUtils {
    // The dashboard the app serves, and the only origin the shell's WebView navigates in.
    private static final String LOCAL_ORIGIN = "http://127.0.0.1:8090";

    private NetworkUtils() {
    }

    /** closeFinally (use { }) */
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        AutoCloseableKt.closeFinally(closeable, cause);
    }

    /** Throwable.addSuppressed */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        ExceptionsKt.addSuppressed(throwable, exception);
    }

    /** eachCount, in first-seen key order */
    public static <T, K> LinkedHashMap<K, Integer> groupCounts(Grouping<T, ? extends K> grouping) {
        return GroupingKt.eachCountTo(grouping, new LinkedHashMap<K, Integer>());
    }

    /**
     * Null when the car counts as parked (ACC off or the gear in P), else the refusal to show.
     * allowUnknown lets a request through when neither the gear nor ACC could be read.
     */
    public static String checkParkedState(String gear, Boolean accOn, boolean allowUnknown) {
        if (Boolean.FALSE.equals(accOn) || "P".equals(gear)) {
            return null;
        }
        if (allowUnknown && gear == null && accOn == null) {
            return null;
        }
        return "Put the car in P first";
    }

    /** The dashboard URL of a local path, e.g. "/lock". */
    public static String buildLocalUrl(String path) {
        return LOCAL_ORIGIN + path;
    }

    /** The path of a URL, "/" when it has none, or null when it is not a URL. */
    public static String pathOf(String url) {
        try {
            String path = new URI(url).getRawPath();
            return path == null || path.isEmpty() ? "/" : path;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** The path of a URL on the local dashboard, or null for any other URL. */
    public static String getLocalPath(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        if (!"http".equals(uri.getScheme()) || !"127.0.0.1".equals(uri.getHost()) || uri.getPort() != 8090) {
            return null;
        }
        String path = uri.getRawPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    /** Whether a URL is the local dashboard's root page. */
    public static boolean isRootPath(String url) {
        return "/".equals(getLocalPath(url));
    }

    /** An interface name, or null when there is none. */
    public static String nameOrNull(String name) {
        return name == null || name.trim().isEmpty() ? null : name;
    }

    /** The ICE username fragment of an SDP ("a=ice-ufrag:" line), or null when it has none. */
    public static String extractBase64Value(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                String value = line.substring("a=ice-ufrag:".length()).trim();
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }
}
