// Part of the tunnel programs' stand-ins (stubs.tunnel.Cloudflared, stubs.tunnel.Zrok): the provider's public edge
// of one running tunnel, a plain-HTTP listener on a loopback address of its own whose connections the tunnel carries
// to the dashboard (127.0.0.1:8090). Uses the JDK alone, as the programs run outside the app.
package stubs.tunnel;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

import stubs.net.StubPipe;

final class Edge {
    private Edge() {
    }

    /** The stand-in state folder of a provider (the tunnels and accounts it knows). */
    static File state(String provider) {
        String dir = System.getenv("ADBD_STATE_DIR");
        File base = dir != null ? new File(dir) : new File(new File(Edge.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getParentFile(), "adbd");
        File state = new File(base, provider);
        state.mkdirs();
        return state;
    }

    /** Ends the program once its parent goes away (the end of the pipe it was started with closes). */
    static void followParent() {
        Thread watch = new Thread(() -> {
            try {
                while (System.in.read() >= 0) {
                    // nothing is sent on it
                }
            } catch (IOException ignored) {
            }
            System.exit(0);
        }, "parent");
        watch.setDaemon(true);
        watch.start();
    }

    /** Listens on address:80 and carries each connection to the dashboard; a connection refused there is reported. */
    static ServerSocket listen(String address, Consumer<String> problems) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), 80));
        Thread accept = new Thread(() -> {
            while (true) {
                Socket visitor;
                try {
                    visitor = server.accept();
                } catch (IOException e) {
                    return;
                }
                Socket dashboard = new Socket();
                try {
                    dashboard.connect(new InetSocketAddress("127.0.0.1", 8090), 5000);
                } catch (IOException e) {
                    problems.accept("dial tcp 127.0.0.1:8090: connect: " + (e.getMessage() != null && e.getMessage().contains("timed out") ? "i/o timeout" : "connection refused"));
                    close(visitor);
                    close(dashboard);
                    continue;
                }
                pipe(visitor, dashboard);
                pipe(dashboard, visitor);
            }
        }, "edge");
        accept.start();
        return server;
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            try {
                StubPipe.copy(from, to);
                to.shutdownOutput();
            } catch (IOException e) {
                close(from);
                close(to);
            }
        }, "edge-pipe");
        thread.setDaemon(true);
        thread.start();
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
