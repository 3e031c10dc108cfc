// Stands in for the device's adbd: a loopback server speaking the ADB protocol as dadb speaks it (CNXN, AUTH with
// the keys in <state>/adb_keys, OPEN/OKAY/WRTE/CLSE), with the shell:, shell,v2[,raw]: and exec: services run by
// /bin/sh -c. PATH starts with the device-tool stand-ins (stubs/bin), and ADBD_STATE_DIR points them at the stand-in
// device state. `app_process ... <class> [args]` (stubs/bin/app_process) runs that class's main on a thread of this
// JVM instead of a new process; that "process" lives while main or a non-daemon thread it started runs, and when its
// waiting process is killed (kill -9, timeout) or the stand-in stops, its threads are stopped; its System.exit ends
// only it; its end closes the server sockets it opened, as a process's end closes its own. When the stand-in stops
// or the JVM ends, the processes its shells started are killed, as at power-off.
// Start: Adbd.main([port [stateDir]]) or Adbd.start(port, stateDir) / Adbd.stop(); state defaults to target/adbd.
// Its start boots the device it serves (stubs.car.Car): a DiLink 5 head unit in a parked car.
package stubs.adbd;

import stubs.car.Car;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Adbd {
    static final int CNXN = 0x4e584e43;
    static final int AUTH = 0x48545541;
    static final int OPEN = 0x4e45504f;
    static final int OKAY = 0x59414b4f;
    static final int CLSE = 0x45534c43;
    static final int WRTE = 0x45545257;
    static final int VERSION = 0x01000000;
    static final int MAX_PAYLOAD = 1024 * 1024;
    static final int AUTH_TOKEN = 1;
    static final int AUTH_SIGNATURE = 2;
    static final int AUTH_RSAPUBLICKEY = 3;
    // The DigestInfo of SHA-1: adbd verifies the signature as RSA_verify(SHA1, token), the token standing as the hash.
    static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    private static Adbd running;

    final File stateDir;
    final File toolsDir;
    final ClassLoader loader;
    private final ServerSocket server;
    private final List<Socket> sockets = new ArrayList<>();
    private volatile boolean stopped;
    private final Thread acceptThread;
    private final Thread launchThread;
    private final Map<ThreadGroup, File> launches = new ConcurrentHashMap<>();
    // The status a launch's System.exit or Runtime.halt ended it with.
    private final Map<ThreadGroup, Integer> exits = new ConcurrentHashMap<>();
    // The server sockets each launch opened.
    private static final Map<ThreadGroup, List<SocketImpl>> listening = new ConcurrentHashMap<>();
    private static boolean tracking;

    private Adbd(int port, File stateDir, File toolsDir, ClassLoader loader) throws IOException {
        this.stateDir = stateDir.getAbsoluteFile();
        this.toolsDir = toolsDir.getAbsoluteFile();
        this.loader = loader;
        File queue = new File(this.stateDir, "app_process");
        queue.mkdirs();
        // Requests left by an earlier run have no one waiting for them.
        File[] stale = queue.listFiles((dir, name) -> name.startsWith("run.") || name.startsWith("taken.") || name.startsWith("new."));
        if (stale != null) {
            for (File request : stale) {
                delete(request);
            }
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptThread = new Thread(this::acceptLoop, "adbd-accept");
        acceptThread.setDaemon(true);
        launchThread = new Thread(this::launchLoop, "adbd-app_process");
        launchThread.setDaemon(true);
    }

    public static synchronized Adbd start(int port, File stateDir) throws IOException {
        if (running != null) {
            return running;
        }
        File tools = new File(System.getProperty("adbd.tools", new File(System.getProperty("user.dir"), "stubs/bin").getPath()));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Adbd adbd = new Adbd(port, stateDir, tools, loader != null ? loader : Adbd.class.getClassLoader());
        // The device it serves comes up with it: a DiLink 5 head unit in a parked car.
        Car.boot(adbd.stateDir);
        adbd.acceptThread.start();
        adbd.launchThread.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> killProcesses(adbd.stateDir), "adbd-off"));
        running = adbd;
        return adbd;
    }

    public static Adbd start() throws IOException {
        return start(Integer.getInteger("adbd.port", 5555), defaultStateDir());
    }

    public static File defaultStateDir() {
        return new File(System.getProperty("adbd.state", new File(System.getProperty("user.dir"), "target/adbd").getPath()));
    }

    public static synchronized void stop() {
        Adbd adbd = running;
        running = null;
        if (adbd == null) {
            return;
        }
        adbd.stopped = true;
        try {
            adbd.server.close();
        } catch (IOException ignored) {
        }
        synchronized (adbd.sockets) {
            for (Socket socket : adbd.sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        adbd.launchThread.interrupt();
        // Like the device going off, the stand-in's end ends what app_process started.
        for (ThreadGroup group : adbd.launches.keySet()) {
            kill(group);
        }
        adbd.launches.clear();
        killProcesses(adbd.stateDir);
    }

    // The processes its shells started, detached ones too, found by the ADBD_STATE_DIR they carry.
    static void killProcesses(File stateDir) {
        String mark = "ADBD_STATE_DIR=" + stateDir.getPath();
        ProcessHandle.allProcesses().forEach(process -> {
            try {
                byte[] environ = Files.readAllBytes(new File("/proc/" + process.pid() + "/environ").toPath());
                if (Arrays.asList(new String(environ, StandardCharsets.UTF_8).split("\0")).contains(mark)) {
                    process.destroyForcibly();
                }
            } catch (IOException | RuntimeException ignored) {
            }
        });
    }

    // The state dir of the running stand-in.
    public static synchronized File stateDir() {
        return running != null ? running.stateDir : defaultStateDir();
    }

    // True on a thread of a launch (app_process) or one it started: such threads run as the shell user.
    public static boolean inLaunch() {
        return launchGroup() != null;
    }

    // The launch the current thread belongs to, or null.
    static ThreadGroup launchGroup() {
        Adbd adbd = running;
        for (ThreadGroup group = Thread.currentThread().getThreadGroup(); adbd != null && group != null; group = group.getParent()) {
            if (adbd.launches.containsKey(group)) {
                return group;
            }
        }
        return null;
    }

    // Server sockets are the JDK's own (sun.nio.ch.NioSocketImpl, exported to the tests by surefire's argLine); those a
    // launch opens are kept for its end.
    static synchronized void trackListening() throws IOException {
        if (tracking) {
            return;
        }
        tracking = true;
        ServerSocket.setSocketFactory(() -> {
            try {
                SocketImpl impl = (SocketImpl) Class.forName("sun.nio.ch.NioSocketImpl").getConstructor(boolean.class).newInstance(true);
                ThreadGroup group = launchGroup();
                if (group != null) {
                    listening.computeIfAbsent(group, key -> new CopyOnWriteArrayList<>()).add(impl);
                }
                return impl;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("the JDK's socket implementation is not reachable", e);
            }
        });
    }

    // Closes the server sockets the launch opened, which also ends an accept its stopped threads still wait in.
    static void closeListening(ThreadGroup group) {
        List<SocketImpl> sockets = listening.remove(group);
        for (SocketImpl impl : sockets != null ? sockets : List.<SocketImpl>of()) {
            try {
                Method close = SocketImpl.class.getDeclaredMethod("close");
                close.setAccessible(true);
                close.invoke(impl);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    // adbd [port [stateDir]]
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("adbd.port", 5555);
        File state = args.length > 1 ? new File(args[1]) : defaultStateDir();
        Adbd adbd = start(port, state);
        System.out.println("adbd stand-in on 127.0.0.1:" + adbd.port() + ", state " + adbd.stateDir);
        adbd.acceptThread.join();
    }

    private void acceptLoop() {
        while (!stopped) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (sockets) {
                sockets.add(socket);
            }
            Thread thread = new Thread(() -> {
                try {
                    new Connection(this, socket).run();
                } catch (IOException ignored) {
                } finally {
                    synchronized (sockets) {
                        sockets.remove(socket);
                    }
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }, "adbd-connection");
            thread.setDaemon(true);
            thread.start();
        }
    }

    // Keys accepted so far, one "base64 comment" line each, as adbd keeps them.
    File keysFile() {
        return new File(stateDir, "adb_keys");
    }

    synchronized List<String> knownKeys() {
        try {
            return keysFile().isFile() ? Files.readAllLines(keysFile().toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    synchronized void acceptKey(String line) throws IOException {
        stateDir.mkdirs();
        if (!knownKeys().contains(line)) {
            Files.write(keysFile().toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    // The Android RSAPublicKey struct: word count, n0inv, n and rr as little-endian words, then the exponent.
    static PublicKey parseKey(String line) throws Exception {
        String encoded = line.trim().split("\\s+")[0];
        ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(encoded)).order(ByteOrder.LITTLE_ENDIAN);
        int words = in.getInt();
        in.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = modulus.length - 1; i >= 0; i--) {
            modulus[i] = in.get();
        }
        in.position(in.position() + words * 4);
        int exponent = in.getInt();
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(exponent & 0xffffffffL));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    boolean verify(byte[] token, byte[] signature) {
        byte[] signed = new byte[SHA1_DIGEST_INFO.length + token.length];
        System.arraycopy(SHA1_DIGEST_INFO, 0, signed, 0, SHA1_DIGEST_INFO.length);
        System.arraycopy(token, 0, signed, SHA1_DIGEST_INFO.length, token.length);
        for (String line : knownKeys()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                Signature check = Signature.getInstance("NONEwithRSA");
                check.initVerify(parseKey(line));
                check.update(signed);
                if (check.verify(signature)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    String prop(String name, String fallback) {
        File file = new File(new File(stateDir, "props"), name);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : fallback;
        } catch (IOException e) {
            return fallback;
        }
    }

    String banner() {
        return "device::ro.product.name=" + prop("ro.product.name", "") + ";ro.product.model=" + prop("ro.product.model", "")
                + ";ro.product.device=" + prop("ro.product.device", "") + ";features=shell_v2,cmd";
    }

    ProcessBuilder shell(String command) {
        ProcessBuilder builder = command.isEmpty() ? new ProcessBuilder("/bin/sh") : new ProcessBuilder("/bin/sh", "-c", command);
        Map<String, String> env = builder.environment();
        String path = env.get("PATH");
        env.put("PATH", toolsDir.getPath() + (path == null ? "" : File.pathSeparator + path));
        env.put("ADBD_STATE_DIR", stateDir.getPath());
        builder.directory(new File("/"));
        return builder;
    }

    // app_process requests: stubs/bin/app_process makes a dir run.<id> holding class, args, out and err (fifos);
    // the class's main runs here with its output going to the fifos, and its end is written to exit.
    private void launchLoop() {
        File queue = new File(stateDir, "app_process");
        while (!stopped) {
            File[] requests = queue.listFiles((dir, name) -> name.startsWith("run."));
            if (requests != null) {
                for (File request : requests) {
                    File taken = new File(queue, "taken." + request.getName().substring(4));
                    if (request.renameTo(taken)) {
                        String name = "app_process-" + taken.getName().substring(6);
                        try {
                            String nice = Files.readAllLines(new File(taken, "name").toPath(), StandardCharsets.UTF_8).get(0);
                            name = nice.isEmpty() ? name : nice;
                        } catch (IOException | RuntimeException ignored) {
                        }
                        ThreadGroup group = new ThreadGroup(name) {
                            @Override
                            public void uncaughtException(Thread thread, Throwable error) {
                                if (!(error instanceof Exit) && !(error instanceof ThreadDeath)) {
                                    super.uncaughtException(thread, error);
                                }
                            }
                        };
                        launches.put(group, taken);
                        Thread main = new Thread(group, () -> launch(taken, group), name);
                        main.setDaemon(false);
                        main.start();
                    }
                }
            }
            // A launch whose waiting process was killed is killed with it: all of its threads stop.
            for (Map.Entry<ThreadGroup, File> launch : launches.entrySet()) {
                if (!alive(launch.getValue())) {
                    launches.remove(launch.getKey());
                    kill(launch.getKey());
                    delete(launch.getValue());
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Whether the process waiting on a request lives; a zombie left unreaped by its parent counts as dead.
    static boolean alive(File request) {
        try {
            String pid = new String(Files.readAllBytes(new File(request, "pid").toPath()), StandardCharsets.US_ASCII).trim();
            String stat = new String(Files.readAllBytes(new File("/proc/" + pid + "/stat").toPath()), StandardCharsets.US_ASCII);
            char state = stat.charAt(stat.lastIndexOf(')') + 2);
            return state != 'Z' && state != 'X';
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static void delete(File request) {
        File[] files = request.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        request.delete();
    }

    @SuppressWarnings({"removal", "deprecation"})
    static void kill(ThreadGroup group) {
        Thread[] threads = new Thread[group.activeCount() + 16];
        int count = group.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            if (threads[i] != Thread.currentThread()) {
                threads[i].stop();
            }
        }
    }

    private void launch(File request, ThreadGroup group) {
        // 137 is a process's end by SIGKILL: what is left when the launch is killed before it ends by itself.
        int code = 137;
        Routed.Sink stdout = null;
        Routed.Sink stderr = null;
        try {
            String className = Files.readAllLines(new File(request, "class").toPath(), StandardCharsets.UTF_8).get(0);
            List<String> args = Files.readAllLines(new File(request, "args").toPath(), StandardCharsets.UTF_8);
            try (OutputStream out = new FileOutputStream(new File(request, "out"));
                 OutputStream err = new FileOutputStream(new File(request, "err"))) {
                stdout = new Routed.Sink(out);
                stderr = new Routed.Sink(err);
                Routed.install();
                ExitGuard.install();
                trackListening();
                Routed.OUT.set(stdout);
                Routed.ERR.set(stderr);
                int end = 0;
                try {
                    Class<?> main = Class.forName(className, true, loader);
                    Method method = main.getMethod("main", String[].class);
                    Thread.currentThread().setContextClassLoader(loader);
                    method.invoke(null, (Object) args.toArray(new String[0]));
                } catch (ClassNotFoundException e) {
                    stderr.println("Error: Could not find class '" + className + "'");
                    end = 1;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof ThreadDeath) {
                        throw (ThreadDeath) e.getCause();
                    } else if (e.getCause() instanceof Exit) {
                        end = ((Exit) e.getCause()).code;
                    } else {
                        e.getCause().printStackTrace(stderr);
                        end = 1;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    e.printStackTrace(stderr);
                    end = 1;
                }
                // As app_process does, the process ends once main has returned and no other non-daemon thread runs.
                while (liveThreads(group)) {
                    Thread.sleep(100);
                }
                stdout.flush();
                stderr.flush();
                code = end;
            }
        } catch (IOException | RuntimeException | InterruptedException ignored) {
        } finally {
            launches.remove(group);
            closeListening(group);
            Integer exited = exits.remove(group);
            code = exited != null ? exited : code;
            try {
                Files.write(new File(request, "exit.tmp").toPath(), (code + "\n").getBytes(StandardCharsets.UTF_8));
                new File(request, "exit.tmp").renameTo(new File(request, "exit"));
            } catch (IOException ignored) {
            }
            if (stdout != null) {
                stdout.done = true;
                stderr.done = true;
            }
        }
    }

    private static boolean liveThreads(ThreadGroup group) {
        Thread[] threads = new Thread[group.activeCount() + 16];
        int count = group.enumerate(threads, true);
        for (int i = 0; i < count; i++) {
            if (threads[i] != Thread.currentThread() && !threads[i].isDaemon() && threads[i].isAlive()) {
                return true;
            }
        }
        return false;
    }

    // System.exit or Runtime.halt called by a launched class ends its "process", not this JVM: the launch's other
    // threads are stopped, and the caller's thread ends with Exit. Needs -Djava.security.manager=allow on Java 18+.
    @SuppressWarnings({"removal", "deprecation"})
    static final class ExitGuard extends SecurityManager {
        private static boolean installed;

        static synchronized void install() {
            if (!installed) {
                installed = true;
                System.setSecurityManager(new ExitGuard());
            }
        }

        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            Adbd adbd = running;
            for (ThreadGroup group = Thread.currentThread().getThreadGroup(); adbd != null && group != null; group = group.getParent()) {
                if (adbd.launches.containsKey(group)) {
                    adbd.exits.put(group, status);
                    kill(group);
                    throw new Exit(status);
                }
            }
        }
    }

    // Thrown by a stand-in command's main to end with an exit code, as System.exit would end its own process.
    public static final class Exit extends RuntimeException {
        final int code;

        public Exit(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    // System.out and System.err as seen by a launched class and the threads it starts: its request's fifos while
    // they are open, the JVM's own streams otherwise.
    static final class Routed extends OutputStream {
        static final InheritableThreadLocal<Sink> OUT = new InheritableThreadLocal<>();
        static final InheritableThreadLocal<Sink> ERR = new InheritableThreadLocal<>();
        private static boolean installed;

        private final PrintStream original;
        private final ThreadLocal<Sink> target;

        static final class Sink extends PrintStream {
            volatile boolean done;

            Sink(OutputStream out) {
                super(out, true);
            }
        }

        Routed(PrintStream original, ThreadLocal<Sink> target) {
            this.original = original;
            this.target = target;
        }

        static synchronized void install() {
            if (!installed) {
                installed = true;
                System.setOut(new PrintStream(new Routed(System.out, OUT), true));
                System.setErr(new PrintStream(new Routed(System.err, ERR), true));
            }
        }

        private PrintStream stream() {
            Sink stream = target.get();
            return stream == null || stream.done || stream.checkError() ? original : stream;
        }

        @Override
        public void write(int b) {
            stream().write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            stream().write(b, off, len);
        }

        @Override
        public void flush() {
            stream().flush();
        }
    }

    // One client connection: the handshake, then the streams it opens.
    static final class Connection {
        final Adbd adbd;
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        final AtomicInteger nextId = new AtomicInteger(1);
        int maxPayload = 4096;
        boolean online;

        Connection(Adbd adbd, Socket socket) throws IOException {
            this.adbd = adbd;
            this.socket = socket;
            socket.setTcpNoDelay(true);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        synchronized void send(int command, int arg0, int arg1, byte[] data, int off, int len) throws IOException {
            ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            int sum = 0;
            for (int i = off; i < off + len; i++) {
                sum += data[i] & 0xff;
            }
            header.putInt(command).putInt(arg0).putInt(arg1).putInt(len).putInt(sum).putInt(~command);
            out.write(header.array());
            if (len > 0) {
                out.write(data, off, len);
            }
            out.flush();
        }

        void send(int command, int arg0, int arg1, byte[] data) throws IOException {
            send(command, arg0, arg1, data, 0, data.length);
        }

        void run() throws IOException {
            byte[] token = null;
            try {
                while (true) {
                    byte[] header = new byte[24];
                    in.readFully(header);
                    ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int command = buffer.getInt();
                    int arg0 = buffer.getInt();
                    int arg1 = buffer.getInt();
                    int length = buffer.getInt();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    switch (command) {
                        case CNXN:
                            maxPayload = Math.min(arg1, MAX_PAYLOAD);
                            online = false;
                            token = newToken();
                            send(AUTH, AUTH_TOKEN, 0, token);
                            break;
                        case AUTH:
                            if (token == null) {
                                break;
                            }
                            if (arg0 == AUTH_SIGNATURE && adbd.verify(token, data)) {
                                connected();
                            } else if (arg0 == AUTH_SIGNATURE) {
                                token = newToken();
                                send(AUTH, AUTH_TOKEN, 0, token);
                            } else if (arg0 == AUTH_RSAPUBLICKEY) {
                                String key = new String(data, StandardCharsets.UTF_8).replace("\0", "").trim();
                                try {
                                    parseKey(key);
                                } catch (Exception e) {
                                    return;
                                }
                                adbd.acceptKey(key);
                                connected();
                            }
                            break;
                        case OPEN:
                            if (online) {
                                open(arg0, new String(data, StandardCharsets.UTF_8).replace("\0", ""));
                            }
                            break;
                        case OKAY: {
                            Stream stream = streams.get(arg1);
                            if (stream != null) {
                                stream.window.release();
                            }
                            break;
                        }
                        case WRTE: {
                            Stream stream = streams.get(arg1);
                            if (stream != null) {
                                send(OKAY, arg1, arg0, new byte[0]);
                                stream.received(data);
                            }
                            break;
                        }
                        case CLSE: {
                            Stream stream = streams.remove(arg1);
                            if (stream != null) {
                                stream.closedByClient();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (java.io.EOFException | SocketException e) {
                // the client went away
            } finally {
                for (Stream stream : streams.values()) {
                    stream.closedByClient();
                }
                streams.clear();
            }
        }

        private void connected() throws IOException {
            online = true;
            send(CNXN, VERSION, MAX_PAYLOAD, adbd.banner().getBytes(StandardCharsets.UTF_8));
        }

        private static byte[] newToken() {
            byte[] token = new byte[20];
            new SecureRandom().nextBytes(token);
            return token;
        }

        private void open(int remoteId, String service) throws IOException {
            String command;
            boolean v2;
            if (service.startsWith("shell") && service.indexOf(':') > 0 && (service.charAt(5) == ':' || service.charAt(5) == ',')) {
                int colon = service.indexOf(':');
                List<String> options = Arrays.asList(service.substring(5, colon).split(","));
                v2 = options.contains("v2");
                command = service.substring(colon + 1);
            } else if (service.startsWith("exec:")) {
                v2 = false;
                command = service.substring(5);
            } else {
                send(CLSE, 0, remoteId, new byte[0]);
                return;
            }
            Process process;
            try {
                ProcessBuilder builder = adbd.shell(command);
                if (!v2) {
                    builder.redirectErrorStream(true);
                }
                process = builder.start();
            } catch (IOException e) {
                send(CLSE, 0, remoteId, new byte[0]);
                return;
            }
            int localId = nextId.getAndIncrement();
            Stream stream = new Stream(this, localId, remoteId, process, v2);
            streams.put(localId, stream);
            send(OKAY, localId, remoteId, new byte[0]);
            stream.start();
        }
    }

    // One open service stream running one shell process.
    static final class Stream {
        static final int STDIN = 0;
        static final int STDOUT = 1;
        static final int STDERR = 2;
        static final int EXIT = 3;
        static final int CLOSE_STDIN = 4;

        final Connection connection;
        final int localId;
        final int remoteId;
        final Process process;
        final boolean v2;
        final Semaphore window = new Semaphore(1);
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private volatile boolean closed;

        Stream(Connection connection, int localId, int remoteId, Process process, boolean v2) {
            this.connection = connection;
            this.localId = localId;
            this.remoteId = remoteId;
            this.process = process;
            this.v2 = v2;
        }

        void start() {
            Thread out = pump(process.getInputStream(), STDOUT);
            Thread err = v2 ? pump(process.getErrorStream(), STDERR) : null;
            Thread waiter = new Thread(() -> {
                try {
                    int code = process.waitFor();
                    // A child left running in the background may hold the pipes; it does not hold up the exit.
                    out.join(500);
                    if (err != null) {
                        err.join(500);
                    }
                    if (v2) {
                        sendPacket(EXIT, new byte[]{(byte) code}, 0, 1);
                    }
                    close();
                } catch (InterruptedException | IOException ignored) {
                }
            }, "adbd-shell-" + localId);
            waiter.setDaemon(true);
            waiter.start();
        }

        private Thread pump(InputStream input, int id) {
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[Math.max(1024, connection.maxPayload - 5)];
                try {
                    int n;
                    while ((n = input.read(buffer, 0, Math.min(buffer.length, connection.maxPayload - (v2 ? 5 : 0)))) > 0) {
                        sendPacket(id, buffer, 0, n);
                    }
                } catch (IOException | InterruptedException ignored) {
                }
            }, "adbd-pump-" + localId + "-" + id);
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        synchronized void sendPacket(int id, byte[] data, int off, int len) throws IOException, InterruptedException {
            if (closed) {
                return;
            }
            byte[] payload;
            if (v2) {
                payload = ByteBuffer.allocate(5 + len).order(ByteOrder.LITTLE_ENDIAN).put((byte) id).putInt(len).put(data, off, len).array();
            } else {
                payload = Arrays.copyOfRange(data, off, off + len);
            }
            while (!window.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                if (closed) {
                    return;
                }
            }
            connection.send(WRTE, localId, remoteId, payload);
        }

        void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            if (connection.streams.remove(localId) != null) {
                connection.send(CLSE, localId, remoteId, new byte[0]);
            }
        }

        void closedByClient() {
            closed = true;
            if (process.isAlive()) {
                process.destroy();
            }
        }

        // Client data: raw stdin, or shell-v2 packets carrying stdin and its end.
        void received(byte[] data) throws IOException {
            try {
                if (!v2) {
                    process.getOutputStream().write(data);
                    process.getOutputStream().flush();
                    return;
                }
                pending.write(data);
                byte[] all = pending.toByteArray();
                int at = 0;
                while (all.length - at >= 5) {
                    int id = all[at];
                    int len = ByteBuffer.wrap(all, at + 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (all.length - at - 5 < len) {
                        break;
                    }
                    if (id == STDIN) {
                        process.getOutputStream().write(all, at + 5, len);
                        process.getOutputStream().flush();
                    } else if (id == CLOSE_STDIN) {
                        process.getOutputStream().close();
                    }
                    at += 5 + len;
                }
                pending.reset();
                pending.write(all, at, all.length - at);
            } catch (IOException e) {
                // the process no longer reads its input
            }
        }
    }
}
