// The network report's probe jobs, chosen by kind. Kind 1 probes every host of the report over one network (captured)
// and answers one text per host, then the large download's, in the order NetworkReport lists them. All probes of the
// network share one deadline; the "smaller packets" retries use the MSS the tunnel runs with.
package app.diagnostics;

import android.net.Network;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import app.device2.ClipFetcher;
import app.http.HttpClientBuilder;
import app.strike2.ConnectionState;
import app.strike2.NetworkReport;
import app.strike2.OwnDescriptorFunction;
import app.strike2.ProbeTarget;
import app.strike2.ProbeTimings;
import app.strike2.SocketDescriptorFunction;
import app.strike2.TimingEventListener;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

public final class ProbeTask implements Callable<List<String>> {
    // Linux's TCP_MAXSEG, which OsConstants does not name.
    private static final int TCP_MAXSEG = 2;
    // The segment size the tunnel is started with (STRIKE_TCP_MSS), small enough for the paths that drop full ones.
    private static final int SMALLER_MSS = 1360;

    public final int kind;
    public final Object captured;

    public ProbeTask(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final List<String> call() throws Exception {
        switch (this.kind) {
            case 1:
                return probeNetwork((Network) this.captured);
            default:
                throw new IllegalArgumentException("ProbeTask kind " + this.kind);
        }
    }

    private static List<String> probeNetwork(Network network) throws InterruptedException {
        // ProbeTimings: 4 s to connect and to read, 12 s for the whole network.
        long deadline = System.nanoTime() + 12_000_000_000L;
        SocketFactory sockets = network.getSocketFactory();
        // Each probe call carries its ConnectionState as a request tag; the listener fills it in.
        OkHttpClient base = new OkHttpClient.Builder()
                .socketFactory(sockets)
                .connectTimeout(4000L, TimeUnit.MILLISECONDS)
                .readTimeout(4000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(false)
                .followSslRedirects(false)
                .eventListenerFactory(call -> {
                    ConnectionState state = call.request().tag(ConnectionState.class);
                    return state != null ? new TimingEventListener(state) : EventListener.NONE;
                })
                .build();
        ClipFetcher session = new ClipFetcher(new y0.u_2(new HttpClientBuilder(base)), new SmallerPackets(sockets), new ProbeTimings(), deadline);
        ArrayList<ProbeTarget> hosts = new ArrayList<>(NetworkReport.targets);
        hosts.add(NetworkReport.cloudflareTarget);
        // The hosts are probed at the same time; each probe also runs its 4 KB send beside it on this pool.
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "network-probe");
            thread.setDaemon(true);
            return thread;
        });
        try {
            ArrayList<Future> jobs = new ArrayList<>(hosts.size());
            for (ProbeTarget host : hosts) {
                jobs.add(executor.submit(new app.strike2.ProbeTask(session, host, executor)));
            }
            ArrayList<String> outcomes = new ArrayList<>(hosts.size());
            for (Future job : jobs) {
                try {
                    outcomes.add((String) job.get());
                } catch (ExecutionException e) {
                    outcomes.add(NetworkReport.describeException(e.getCause()));
                }
            }
            return outcomes;
        } finally {
            executor.shutdownNow();
        }
    }

    /** The network's sockets with their segment size lowered before they connect. */
    static final class SmallerPackets extends SocketFactory {
        final SocketFactory sockets;

        SmallerPackets(SocketFactory sockets) {
            this.sockets = sockets;
        }

        @Override
        public Socket createSocket() throws IOException {
            return smaller(this.sockets.createSocket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return smaller(this.sockets.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return smaller(this.sockets.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return smaller(this.sockets.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return smaller(this.sockets.createSocket(address, port, localAddress, localPort));
        }

        // The socket's own descriptor when it can be reached, else a duplicate of it, which sets the same socket.
        static Socket smaller(Socket socket) throws IOException {
            try {
                FileDescriptor own;
                try {
                    own = (FileDescriptor) OwnDescriptorFunction.OWN_DESCRIPTOR.apply2(socket);
                } catch (Exception e) {
                    // Not reachable on this Android (the reflective method is missing).
                    own = null;
                }
                if (own != null) {
                    Os.setsockoptInt(own, OsConstants.IPPROTO_TCP, TCP_MAXSEG, SMALLER_MSS);
                } else {
                    ParcelFileDescriptor copy = (ParcelFileDescriptor) SocketDescriptorFunction.FROM_SOCKET.apply2(socket);
                    try {
                        Os.setsockoptInt(copy.getFileDescriptor(), OsConstants.IPPROTO_TCP, TCP_MAXSEG, SMALLER_MSS);
                    } finally {
                        copy.close();
                    }
                }
            } catch (ErrnoException e) {
                socket.close();
                throw new IOException("Could not make the packets smaller", e);
            }
            return socket;
        }
    }
}
