// Stands in for the release host, GitHub's releases (github.com and its download hosts, 127.0.0.4:443 through
// stubs/hosts). GET <path>/releases/latest answers the release published last in GitHub's release JSON (tag_name, body,
// and the Strike.apk asset with its size, sha256 digest and browser_download_url), with an ETag that a matching
// If-None-Match turns into 304; GET <path>/releases/download/<tag>/Strike.apk serves that asset. publish builds a
// release from the project's own manifest and resources with aapt (the given versionCode, versionName = tag), with a
// placeholder lib/<abi>/libstrike.so for the ARM ABIs, and signs it (APK signature schemes v1-v3, apksig) with the
// stand-ins' key (stubs.tls.keystore), which the start command and the tests take as the installed app's signer.
// Releases are folders <tag> under stubs.release.dir (target/release): Strike.apk and release.json, whose size and
// digest are taken when it is published, so an APK changed afterwards no longer matches.
// Start: ReleaseHost.start() / stop(); publish: `release publish <tag> <versionCode> [download URL]` (stubs/bin).
package stubs.release;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.apksig.ApkSigner;

import stubs.net.StubHttp;

public final class ReleaseHost {
    // What the update.releaseUrl setting points at.
    public static final String RELEASES_URL = "https://github.com/releases/latest";
    private static final String[] ABIS = {"armeabi-v7a", "arm64-v8a"};

    private static StubHttp server;

    private ReleaseHost() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = StubHttp.serve("127.0.0.4", "release-host", ReleaseHost::answer);
        }
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    static File dir() {
        return new File(System.getProperty("stubs.release.dir", "target/release")).getAbsoluteFile();
    }

    static StubHttp.Response answer(StubHttp.Request request) throws IOException {
        String path = request.path.split("\\?")[0];
        File latest = new File(dir(), "latest");
        if (request.method.equals("GET") && path.endsWith("/releases/latest") && latest.isFile()) {
            String tag = new String(Files.readAllBytes(latest.toPath()), StandardCharsets.UTF_8).trim();
            byte[] release = Files.readAllBytes(new File(new File(dir(), tag), "release.json").toPath());
            String etag = "\"" + Integer.toHexString(Arrays.hashCode(release)) + "\"";
            StubHttp.Response response = etag.equals(request.headers.get("if-none-match"))
                    ? new StubHttp.Response(304, "application/json", new byte[0]) : new StubHttp.Response(200, "application/json", release);
            response.headers.put("ETag", etag);
            return response;
        }
        String[] parts = path.split("/");
        int n = parts.length;
        if (request.method.equals("GET") && n >= 4 && parts[n - 4].equals("releases") && parts[n - 3].equals("download")) {
            File asset = new File(new File(dir(), parts[n - 2]), parts[n - 1]);
            if (asset.isFile()) {
                return new StubHttp.Response(200, "application/octet-stream", Files.readAllBytes(asset.toPath()));
            }
        }
        return StubHttp.Response.text(404, "application/json", "{\"message\":\"Not Found\"}");
    }

    /** Builds, signs and publishes Strike.apk as release tag; its asset lies at downloadUrl, or on this host without one. */
    public static void publish(String tag, int versionCode, String downloadUrl) throws Exception {
        File folder = new File(dir(), tag);
        File libs = new File(folder, "lib");
        for (String abi : ABIS) {
            new File(libs, abi).mkdirs();
            new File(libs, abi + "/libstrike.so").createNewFile();
        }
        File unsigned = new File(folder, "unsigned.apk");
        run(null, "aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "--version-code", String.valueOf(versionCode),
                "--version-name", tag, "--replace-version", "-F", unsigned.getPath());
        for (String abi : ABIS) {
            run(folder, "aapt", "add", unsigned.getPath(), "lib/" + abi + "/libstrike.so");
        }
        KeyStore.PrivateKeyEntry signer = signingKey();
        File apk = new File(folder, "Strike.apk");
        new ApkSigner.Builder(List.of(new ApkSigner.SignerConfig.Builder("strike", signer.getPrivateKey(),
                List.of((X509Certificate) signer.getCertificate())).build()))
                .setInputApk(unsigned).setOutputApk(apk).build().sign();
        unsigned.delete();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        StringBuilder digest = new StringBuilder("sha256:");
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            digest.append(String.format("%02x", b & 255));
        }
        JSONObject asset = new JSONObject().put("name", "Strike.apk").put("size", bytes.length).put("digest", digest.toString())
                .put("browser_download_url", downloadUrl != null ? downloadUrl : "https://github.com/releases/download/" + tag + "/Strike.apk");
        JSONObject release = new JSONObject().put("tag_name", tag).put("body", "Strike " + tag + ", built by the release host stand-in")
                .put("assets", new JSONArray().put(asset));
        Files.write(new File(folder, "release.json").toPath(), release.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir(), "latest").toPath(), tag.getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-ins' key (StubTls's), which signs the releases. */
    public static KeyStore.PrivateKeyEntry signingKey() throws Exception {
        char[] password = System.getProperty("stubs.tls.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.keystore", "target/stubs-tls/server.p12"))) {
            keys.load(in, password);
        }
        return (KeyStore.PrivateKeyEntry) keys.getEntry("stubs", new KeyStore.PasswordProtection(password));
    }

    private static void run(File directory, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " " + command[1] + " failed: " + output);
        }
    }

    // release publish <tag> <versionCode> [download URL]
    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !args[0].equals("publish")) {
            System.err.println("usage: release publish <tag> <versionCode> [download URL]");
            System.exit(1);
        }
        publish(args[1], Integer.parseInt(args[2]), args.length > 3 ? args[3] : null);
        System.out.println("Published " + args[1] + " on " + RELEASES_URL);
    }
}
