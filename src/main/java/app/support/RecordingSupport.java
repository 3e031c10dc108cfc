// Shared pieces of the clip listing API: the configured clip folder, a clip source for a folder,
// the listing's common fields and the answer for a clip that cannot be found.
package app.support;

import app.bridge.HttpResponse;
import app.bridge.ResponseFactory;
import app.device.SettingsStore;
import app.report.FileRecord;
import app.storage.FolderListing;
import app.storage.PathUtils;
import app.strike2.NetUtils;
import app.vehicle.LruStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecordingSupport {
    private RecordingSupport() {
    }

    // The folder a setting such as "storage.clipsDir" names, or null while it names none.
    public static File configuredDir(String key) {
        String path = SettingsStore.getString(key, "").trim();
        return path.length() == 0 ? null : new File(path);
    }

    public static FileRecord clipSource(FolderListing store, File dir) {
        return new FileRecord(store, new File(PathUtils.normalizePath(dir.getPath())));
    }

    /**
     * The fields every listing starts with: the storage location, whether its clips can be read,
     * the storage revision a phone sends back with a delete, and how many clips are held.
     */
    public static JSONObject baseStatus(boolean mounted, String location, long storageRevision, int heldCount) throws JSONException {
        return new JSONObject().put("location", location).put("mounted", mounted)
                .put("storageRevision", storageRevision).put("heldCount", heldCount);
    }

    // A clip that no source holds: still pending while the volumes are scanned, unavailable while
    // the chosen storage is missing, and otherwise not found.
    public static HttpResponse clipMissing(LruStore status, String location) {
        if (status.flag) {
            return NetUtils.pendingResponse(503);
        }
        if (((Map) status.store).get(location) == null) {
            byte[] bytes = "The recording storage is not available".getBytes(StandardCharsets.UTF_8);
            return new HttpResponse(503, "text/plain; charset=utf-8", bytes, null, null, 24);
        }
        return ResponseFactory.notFound();
    }
}
