package app.bridge;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stock answers of the dashboard server and the mapping of its paths to pages and bundled assets
 * (under "web/" in the app's assets, as CompassView reads them).
 */
public abstract class ResponseFactory {
    /** The dashboard's pages: the sidebar tabs, settings, and the lock and access pages. */
    public static final Set<String> PAGES = new HashSet<>(Arrays.asList("/", "/live", "/recordings", "/surveillance",
            "/analytics", "/daemons", "/performance", "/online", "/settings", "/lock", "/access"));

    public static HttpResponse methodNotAllowed() {
        return new HttpResponse(405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8), null, null, 24);
    }

    public static HttpResponse notFound() {
        return new HttpResponse(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8), null, null, 24);
    }

    /** The page route of a path ("/live/" and "/live.html" are "/live"), or null when it is no page. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String route = path;
        if (route.endsWith(".html")) {
            route = route.substring(0, route.length() - 5);
        }
        if (route.equals("/index")) {
            route = "/";
        }
        if (route.length() > 1 && route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        return PAGES.contains(route) ? route : null;
    }

    /** The asset file that serves a path, or null when the path cannot name one. */
    public static String assetPath(String path) {
        String route = normalizePath(path);
        if (route != null) {
            return route.equals("/") ? "web/index.html" : "web" + route + ".html";
        }
        if (!path.startsWith("/") || path.endsWith("/") || path.contains("//") || path.contains("\\")
                || path.contains("/../") || path.contains("/./") || path.endsWith("/..")) {
            return null;
        }
        return "web" + path;
    }

    public static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "html":
                return "text/html; charset=utf-8";
            case "css":
                return "text/css; charset=utf-8";
            case "js":
                return "text/javascript; charset=utf-8";
            case "json":
                return "application/json; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            case "svg":
                return "image/svg+xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "webp":
                return "image/webp";
            case "ico":
                return "image/x-icon";
            case "woff2":
                return "font/woff2";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }
}
