// The app's privileged shell: an ADB session to the car's own adbd on 127.0.0.1:5555, opened with the app's key
// (adbkey in the files folder, made on first use) through StrikeUtilsKt.openSession, the first commit's handshake.
// Each command runs on its own shell v2 stream of that session; a lost session is opened again on the next command.
package app.device2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PrivateKey;
import java.util.concurrent.atomic.AtomicInteger;

import app.adb.AdbKeyPair;
import app.adb.AdbStatus;
import app.device.AppLog;
import app.strike.StrikeUtilsKt;
import dadb.AdbReader;
import dadb.AdbShellResponse;
import dadb.AdbShellStream;
import dadb.AdbWriter;
import okio.Okio;

public final class ShellExecutor {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5555;

    public final Object lock = new Object();
    public final File keyDir;
    public ShellSession open;
    public volatile boolean closed;
    private volatile boolean authorised;
    private final AtomicInteger running = new AtomicInteger();

    public ShellExecutor(File keyDir) {
        this.keyDir = keyDir;
    }

    /** The output of a command that ended with exit code 0; null when it failed or the shell is out of reach. */
    public String read(String command) {
        AdbShellResponse response = shell(command);
        return response == null || response.getExitCode() != 0 ? null : response.getOutput();
    }

    /** The output of a command whatever its exit code; null when the shell is out of reach. */
    public String run(String command) {
        AdbShellResponse response = shell(command);
        return response == null ? null : response.getOutput();
    }

    public String runShell(String command) {
        return run(command);
    }

    public String execute(String command) {
        return run(command);
    }

    /** The command's exit code, or null when the shell is out of reach (PreferenceAction's shell kind). */
    public Integer execute(String command, boolean verbose) {
        return runForExitCode(command, verbose);
    }

    /** The command's exit code, or null when the shell is out of reach; verbose logs what it printed. */
    public Integer runForExitCode(String command, boolean verbose) {
        AdbShellResponse response = shell(command);
        if (response == null) {
            return null;
        }
        if (verbose) {
            AppLog.debug("Shell", "exit " + response.getExitCode() + ": " + response.getAllOutput());
        }
        return response.getExitCode();
    }

    /** Exit code and output, or null once the shell is lost. */
    public d0.b_2<Integer, String> runWithStatus(String command) {
        AdbShellResponse response = shell(command);
        return response == null ? null : new d0.b_2<>(response.getExitCode(), response.getAllOutput());
    }

    /** Whether the camera daemon's process is running. */
    public boolean isRecording() {
        Integer exitCode = runForExitCode("pidof strike_cam > /dev/null", false);
        return exitCode != null && exitCode.intValue() == 0;
    }

    public boolean isAuthorised() {
        return this.authorised;
    }

    public boolean isConnected() {
        return isOpen();
    }

    public boolean isOpen() {
        synchronized (this.lock) {
            return this.open != null;
        }
    }

    public boolean isBusy() {
        return this.running.get() > 0;
    }

    public boolean isPaused() {
        return this.closed;
    }

    /** Opens the session if none is open; true when one is. */
    public boolean connect() {
        return session() != null;
    }

    /** Drops the session and opens a new one. */
    public boolean reconnect() {
        forget();
        return connect();
    }

    /** Drops the open session; the next command opens a new one. */
    public void forget() {
        if (!this.closed) {
            ShellSession session;
            synchronized (this.lock) {
                session = this.open;
                this.open = null;
            }
            if (session != null) {
                try {
                    session.close();
                } catch (IOException e) {
                    AppLog.debug("Shell", "adb close failed");
                }
            }
        }
    }

    private AdbShellResponse shell(String command) {
        ShellSession session = session();
        if (session == null) {
            return null;
        }
        this.running.incrementAndGet();
        try (AdbShellStream stream = new AdbShellStream(session.connection.connection.open("shell,v2,raw:" + command))) {
            return stream.readAll();
        } catch (Exception e) {
            AppLog.debug("Shell", "the shell was lost: " + e.getMessage());
            synchronized (this.lock) {
                if (this.open == session) {
                    this.open = null;
                }
            }
            try {
                session.close();
            } catch (IOException ignored) {
            }
            return null;
        } finally {
            this.running.decrementAndGet();
        }
    }

    private ShellSession session() {
        synchronized (this.lock) {
            if (this.closed) {
                return null;
            }
            if (this.open != null) {
                return this.open;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(HOST, PORT), 3000);
                socket.setTcpNoDelay(true);
                AdbReader reader = new AdbReader(Okio.source(socket));
                AdbWriter writer = new AdbWriter(Okio.sink(socket));
                this.open = new ShellSession(StrikeUtilsKt.openSession(new AdbStatus(reader), new AdbStatus(writer), keyPair(), socket));
                this.authorised = true;
                return this.open;
            } catch (Exception e) {
                // A refused key ends the handshake without a connect reply.
                this.authorised = false;
                AppLog.debug("Shell", "adb connection failed: " + e.getMessage());
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        }
    }

    private AdbKeyPair keyPair() throws ReflectiveOperationException {
        File privateKey = new File(this.keyDir, "adbkey");
        File publicKey = new File(this.keyDir, "adbkey.pub");
        if (!privateKey.isFile() || !publicKey.isFile()) {
            this.keyDir.mkdirs();
            dadb.AdbKeyPair.generate(privateKey, publicKey);
        }
        dadb.AdbKeyPair pair = dadb.AdbKeyPair.read(privateKey, publicKey);
        Field key = dadb.AdbKeyPair.class.getDeclaredField("privateKey");
        Field blob = dadb.AdbKeyPair.class.getDeclaredField("publicKeyBytes");
        key.setAccessible(true);
        blob.setAccessible(true);
        return new AdbKeyPair((PrivateKey) key.get(pair), (byte[]) blob.get(pair));
    }
}
