// The zrok method of remote access: a reserved public zrok share of the dashboard, run by the bundled zrok
// (<nativeLibraryDir>/libzrok.so) in an environment of its own under the app's files. Before the share starts, the
// environment is enabled with the account token and the share reserved under the first label of the public name
// (<name>.share.zrok.io); what zrok prints when that fails becomes the message (StrikeUtilsKt.zrokErrorMessage). The
// share is ready once zrok gives its endpoint.
package app.strike2;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.command.ListResult;
import app.diagnostics.RecoveryCondition;
import app.online.OnlineAccess;
import app.strike.StrikeUtilsKt;

public final class ZrokTunnel implements CommandRunner {
    public final Context context;
    public final OnlineAccess settings;
    /** zrok's home: its environment, and which account and share it was set up for. */
    public final File home;
    public volatile boolean ready;

    public ZrokTunnel(Context context, OnlineAccess settings) {
        this.context = context;
        this.settings = settings;
        this.home = new File(context.getFilesDir(), "zrok");
    }

    @Override
    public String getId() {
        return "Connecting to zrok";
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getUrl() {
        String hostname = this.settings.getHostname("zrok");
        return hostname.length() == 0 ? null : "https://" + hostname + "/";
    }

    /** The share's name: the public name's first label. */
    private String shareName() {
        String hostname = this.settings.getHostname("zrok");
        int dot = hostname.indexOf('.');
        return dot < 0 ? hostname : hostname.substring(0, dot);
    }

    @Override
    public boolean isEnabled() {
        return this.ready;
    }

    @Override
    public String readField(String line) {
        if (line.contains("access your zrok share")) {
            this.ready = true;
            return null;
        }
        String lower = line.toLowerCase(Locale.ROOT);
        if (!lower.contains("error") && !lower.contains("panic") && !lower.contains("fatal")) {
            return null;
        }
        return StrikeUtilsKt.zrokErrorMessage(getValue(line), null);
    }

    @Override
    public String getValue(String line) {
        String secret = this.settings.getSecret("zrok");
        List secrets = secret.length() == 0 ? Collections.emptyList() : Collections.singletonList(secret);
        return ProcessUtils.sanitizeLine(line, secrets, Collections.singletonList(this.settings.getHostname("zrok")));
    }

    /** Enables the environment for the account token and reserves the share, unless that was done already. */
    @Override
    public void authenticate(RecoveryCondition condition) throws IOException, InterruptedException, NoSuchAlgorithmException {
        String account = hex(MessageDigest.getInstance("SHA-256").digest(this.settings.getSecret("zrok").getBytes(StandardCharsets.UTF_8)));
        String share = shareName();
        File done = new File(this.home, "strike-setup");
        List<String> setup = done.isFile() ? Files.readAllLines(done.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
        if (setup.isEmpty() || !setup.get(0).equals(account)) {
            run("disable");
            run("enable", this.settings.getSecret("zrok"), "--headless");
            setup = Collections.singletonList(account);
        }
        if (setup.size() < 2 || !setup.get(1).equals(share)) {
            run("reserve", "public", "http://127.0.0.1:8090", "--unique-name", share);
        }
        this.home.mkdirs();
        Files.write(done.toPath(), (account + "\n" + share + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private ProcessBuilder zrok(String... args) {
        String[] command = new String[args.length + 1];
        command[0] = new File(this.context.getApplicationInfo().nativeLibraryDir, "libzrok.so").getAbsolutePath();
        System.arraycopy(args, 0, command, 1, args.length);
        this.home.mkdirs();
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("HOME", this.home.getAbsolutePath());
        builder.directory(this.home);
        return builder;
    }

    private void run(String... args) throws IOException, InterruptedException {
        ListResult result = ProcessUtils.runCommand(zrok(args));
        if (result.exitCode != 0 && !args[0].equals("disable")) {
            throw new IOException(StrikeUtilsKt.zrokErrorMessage(getValue(result.output) == null ? "" : getValue(result.output), "zrok could not be set up"));
        }
    }

    @Override
    public Process startProcess() throws IOException {
        this.ready = false;
        ProcessBuilder builder = zrok("share", "reserved", shareName(), "--headless");
        builder.redirectErrorStream(true);
        return builder.start();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ROOT, "%02x", b));
        }
        return text.toString();
    }
}
