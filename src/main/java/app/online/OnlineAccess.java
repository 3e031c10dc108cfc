// Remote access as the dashboard's /api/online manages it: whether it is on, the method (cloudflare,
// zrok or strike), when it runs, each method's public name and secret, and, for Strike Services, the
// phone pairing. Settings live in the global settings (written through the shell); secrets stay in an
// owner-only file of the app. The TunnelMonitor runs whatever the settings ask for.
package app.online;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.call.Supplier;
import app.device.SettingsStore;
import app.device2.ShellExecutor;
import app.strike2.CloudflareTunnel;
import app.strike2.Connector;
import app.strike2.NetUtils;
import app.strike2.ProviderOptions;
import app.strike2.ServiceAction;
import app.strike2.ServiceHub;
import app.strike2.StrikeConnectionService;
import app.strike2.StrikePairing;
import app.strike2.StrikeServiceClient;
import app.strike2.TunnelMonitor;
import app.strike2.ZrokTunnel;
import app.vehicle.TaskRouter;
import kotlin.jvm.functions.Function2;

public final class OnlineAccess {
    public final Context context;
    public final ShellExecutor shell;
    public final StrikeConnectionService service;
    public final ServiceHub hub;
    public final TunnelMonitor monitor;
    public final File secretsFile;
    private final Object secretsLock = new Object();

    /** strikeSessions makes the Strike Services stack from (carId, token). */
    public OnlineAccess(Context context, ShellExecutor shell, Function2 strikeSessions) {
        this.context = context;
        this.shell = shell;
        this.secretsFile = new File(context.getNoBackupFilesDir(), "online-secrets.json");
        this.service = new StrikeConnectionService(new File(context.getNoBackupFilesDir(), "service-identity"), strikeSessions);
        this.hub = new ServiceHub(this.service);
        this.monitor = new TunnelMonitor(this);
    }

    public final void start() {
        this.hub.setEnabled(strikeActive());
        this.hub.start();
        this.monitor.start();
    }

    // Settings

    public final String method() {
        return SettingsStore.getString("online.method", "strike");
    }

    public final boolean enabled() {
        return SettingsStore.getBoolean("online.enabled", false);
    }

    public final String mode() {
        return SettingsStore.getString("online.mode", "always");
    }

    public final String getHostname(String provider) {
        return SettingsStore.getString("online." + provider + ".name", "");
    }

    public final String getSecret(String provider) {
        synchronized (this.secretsLock) {
            return readSecrets().optString(provider, "");
        }
    }

    private boolean configured(String method) {
        if (method.equals("strike")) {
            return true;
        }
        return getHostname(method).length() != 0 && getSecret(method).length() != 0;
    }

    private boolean strikeActive() {
        return enabled() && !mode().equals("off") && method().equals("strike");
    }

    /** The connector the settings ask for, or null when remote access is off or not set up. */
    public final Connector connector() {
        String method = method();
        if (!enabled() || mode().equals("off") || !configured(method)) {
            return null;
        }
        switch (method) {
            case "cloudflare":
                return new CloudflareTunnel(this.context, this);
            case "zrok":
                return new ZrokTunnel(this.context, this);
            case "strike":
                return this.service;
            default:
                return null;
        }
    }

    public final JSONObject settingsJson() throws JSONException {
        String method = method();
        String name = getHostname(method);
        return new JSONObject().put("enabled", enabled()).put("mode", mode()).put("method", method)
                .put("configured", configured(method)).put("name", name.length() == 0 ? JSONObject.NULL : name);
    }

    /** The online status the dashboard shows. */
    public final JSONObject describe() throws JSONException {
        return this.monitor.statusJson();
    }

    /** A state change of the running method, logged as TaskRouter kind 12 logs it. */
    public final void report(String state, String message) {
        new TaskRouter(12).invoke2(state, message);
    }

    private void write(String key, Object value) throws IOException {
        if (!SettingsStore.write(this.shell, key, value, false)) {
            throw new IOException("Cannot save the Online settings");
        }
    }

    private void changed() {
        this.hub.setEnabled(strikeActive());
        this.monitor.restart();
    }

    public final void setEnabled(boolean enabled) throws IOException {
        write("online.enabled", enabled);
        changed();
    }

    public final void setMethod(String method) throws IOException {
        if (!ProviderOptions.tunnelProviders.contains(method)) {
            throw new IllegalArgumentException("Choose a remote access method");
        }
        write("online.method", method);
        changed();
    }

    /** Saves a method's settings. An empty secret keeps the saved one. */
    public final void save(String method, String name, String secret, String mode) throws IOException {
        if (!ProviderOptions.tunnelProviders.contains(method)) {
            throw new IllegalArgumentException("Choose a remote access method");
        }
        if (!ProviderOptions.accessModes.contains(mode)) {
            throw new IllegalArgumentException("Choose when remote access runs");
        }
        String hostname = null;
        if (!method.equals("strike")) {
            hostname = NetUtils.normalizeHostname(name);
            if (secret.length() != 0 && method.equals("cloudflare") && !NetUtils.isValidPayload(secret)) {
                throw new IllegalArgumentException("Paste the tunnel token from Cloudflare");
            }
        }
        if (hostname != null) {
            write("online." + method + ".name", hostname);
        }
        if (secret.length() != 0) {
            putSecret(method, secret);
        }
        write("online.mode", mode);
        write("online.method", method);
        changed();
    }

    /** Forgets the current method's name and secret. */
    public final void forget() throws IOException {
        String method = method();
        write("online." + method + ".name", "");
        putSecret(method, null);
        changed();
    }

    public final void retry() {
        this.monitor.restart();
    }

    // Pairing (Strike Services only)

    private void requireStrike() {
        if (!method().equals("strike")) {
            throw new IllegalStateException("Phone pairing needs Strike Services");
        }
    }

    private static Supplier notCancelled() {
        return () -> Boolean.FALSE;
    }

    public final StrikePairing startPairing() {
        requireStrike();
        return (StrikePairing) new TaskRouter(11).invoke2(this.service, notCancelled());
    }

    public final Iterable pendingRequests() {
        requireStrike();
        return (List) new TaskRouter(9).invoke2(this.service, notCancelled());
    }

    public final Iterable pairedPhones() {
        requireStrike();
        return (List) new TaskRouter(10).invoke2(this.service, notCancelled());
    }

    public final String pairingStatus(String pairingId) {
        requireStrike();
        return (String) new ServiceAction(pairingId, 0).invoke2(this.service, notCancelled());
    }

    public final void unpair(String phoneId) {
        requireStrike();
        new ServiceAction(phoneId, 1).invoke2(this.service, notCancelled());
    }

    public final boolean cancelPairing(String pairingId) {
        requireStrike();
        return ((Boolean) this.service.invokeWithRetry(notCancelled(), (api, token) -> Boolean.valueOf(cancel((StrikeServiceClient) api, (String) token, pairingId)))).booleanValue();
    }

    private static boolean cancel(StrikeServiceClient api, String token, String pairingId) {
        try {
            return api.cancelPairing(token, pairingId);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Approves or rejects a phone's pairing request. */
    public final void respond(String requestId, boolean approve) {
        requireStrike();
        this.service.invokeWithRetry(notCancelled(), (api, token) -> {
            try {
                StrikeServiceClient.validateCredential((String) token);
                if (!StrikeServiceClient.UUID_PATTERN.matches(requestId)) {
                    throw new IllegalArgumentException("Invalid pairing request");
                }
                JSONObject reply = StrikeServiceClient.request$default((StrikeServiceClient) api, "POST", "/v1/pairings/requests/".concat(requestId), (String) token, new JSONObject().put("approve", approve), 48);
                if (reply == null) {
                    throw new IOException("Pairing request unavailable");
                }
                return kotlin.Unit.INSTANCE;
            } catch (IOException | JSONException e) {
                throw sneakyThrow(e);
            }
        });
    }

    // Secrets

    private JSONObject readSecrets() {
        try {
            if (this.secretsFile.isFile()) {
                return new JSONObject(new String(Files.readAllBytes(this.secretsFile.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            // An unreadable file holds no secrets.
        }
        return new JSONObject();
    }

    private void putSecret(String provider, String secret) throws IOException {
        synchronized (this.secretsLock) {
            JSONObject secrets = readSecrets();
            try {
                if (secret == null) {
                    secrets.remove(provider);
                } else {
                    secrets.put(provider, secret);
                }
            } catch (JSONException e) {
                throw new IOException("Cannot save the Online settings", e);
            }
            File dir = this.secretsFile.getParentFile();
            File temp = File.createTempFile("online-secrets-", ".tmp", dir);
            try {
                // Owner-only before anything is written into it.
                if (!temp.setReadable(false, false) || !temp.setReadable(true, true) || !temp.setWritable(false, false) || !temp.setWritable(true, true)) {
                    throw new IOException("Cannot protect the Online settings");
                }
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(secrets.toString().getBytes(StandardCharsets.UTF_8));
                    out.getFD().sync();
                }
                Files.move(temp.toPath(), this.secretsFile.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                if (temp.exists() && !temp.delete()) {
                    throw new IOException("Cannot remove temporary Online settings");
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
