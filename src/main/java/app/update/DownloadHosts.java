// The release host: fetch asks for the latest published release and its Strike.apk asset, download
// saves that asset. Downloads go only to the hosts downloadHost allows, checked again at every
// redirect, since lazyValue's client follows none by itself.
package app.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadHosts {
    public static final d0.d_2 lazyValue = new d0.d_2(() -> new OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build());

    // The latest-release document of the release host (GitHub's releases/latest JSON).
    public final String releaseUrl;

    public DownloadHosts(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public static boolean downloadHost(URL url) {
        return ((Boolean) DownloadHostPredicate.INSTANCE.d(url)).booleanValue();
    }

    /**
     * The latest release with a Strike.apk asset, or none. The ETag of the last answer is sent
     * back, so an unchanged release costs a 304 and keeps current.
     */
    public Object fetch(String etag, ReleaseInfo current) throws IOException {
        Request.Builder builder = new Request.Builder().url(this.releaseUrl).header("Accept", "application/vnd.github+json");
        if (etag != null && etag.length() != 0) {
            builder.header("If-None-Match", etag);
        }
        OkHttpClient client = new OkHttpClient.Builder().build();
        try (Response response = client.newCall(builder.build()).execute()) {
            if (response.code() == 304) {
                return new ReleaseReply(current, etag);
            }
            String newTag = response.header("ETag", "");
            if (response.code() == 404) {
                return new ReleaseReply(null, newTag);
            }
            if (response.code() != 200) {
                throw new IOException("The release host answered HTTP " + response.code());
            }
            ResponseBody body = response.body();
            try {
                return new ReleaseReply(parseRelease(new JSONObject(body != null ? body.string() : "")), newTag);
            } catch (JSONException e) {
                throw new IOException("The release host sent an unreadable release", e);
            }
        }
    }

    public static ReleaseInfo parseRelease(JSONObject json) {
        String version = json.optString("tag_name");
        JSONArray assets = json.optJSONArray("assets");
        if (version.length() == 0 || assets == null) {
            return null;
        }
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            if (asset == null || !"Strike.apk".equals(asset.optString("name"))) {
                continue;
            }
            String digest = asset.optString("digest");
            String url = asset.optString("browser_download_url");
            long bytes = asset.optLong("size", -1L);
            // Without a SHA-256 to check the download against, the asset is not offered.
            if (!digest.startsWith("sha256:") || url.length() == 0 || bytes <= 0) {
                return null;
            }
            return new ReleaseInfo(bytes, version, json.optString("body"), url, digest.substring(7).toLowerCase());
        }
        return null;
    }

    /** Saves the release's APK to file, reporting the bytes written so far to progress. */
    public void download(ReleaseInfo release, File file, q0.l_2 progress) throws IOException {
        OkHttpClient client = (OkHttpClient) lazyValue.a();
        URL url = new URL(release.url);
        for (int hop = 0; hop < 6; hop++) {
            if (!downloadHost(url)) {
                throw new IOException("The update is not on a GitHub release host");
            }
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isRedirect()) {
                    String location = response.header("Location");
                    if (location == null) {
                        throw new IOException("The release host sent a redirect without a location");
                    }
                    url = new URL(url, location);
                    continue;
                }
                if (response.code() != 200) {
                    throw new IOException("The download failed with HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("The download was empty");
                }
                long written = 0L;
                byte[] chunk = new byte[65536];
                try (InputStream input = body.byteStream(); FileOutputStream output = new FileOutputStream(file)) {
                    int read;
                    while ((read = input.read(chunk)) >= 0) {
                        written += read;
                        // A file larger than the release says is cut off at once.
                        if (written > release.bytes) {
                            throw new IOException("The download is larger than the release");
                        }
                        output.write(chunk, 0, read);
                        progress.d(Long.valueOf(written));
                    }
                }
                if (written != release.bytes) {
                    throw new IOException("The download ended early");
                }
                return;
            }
        }
        throw new IOException("The release host redirected too often");
    }
}
