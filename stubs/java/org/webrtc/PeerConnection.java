// Stand-in for org.webrtc.PeerConnection of Google's WebRTC Android library (not on Maven Central).
// Two stand-in connections reach each other over one TCP connection: each side, once its local
// description is set, trickles one "typ relay" candidate (carrying its ICE ufrag), and the answering
// side connects to the offerer's candidate. A relay-only connection (IceTransportsType.RELAY) takes its
// candidate from its TURN server (a turn: URL with host and port) as an allocation there, and the
// answering side reaches that allocation through its own TURN server; otherwise each side listens on
// 127.0.0.1. Data channels are announced in-band and carried as framed messages on that connection.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class PeerConnection {
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceTransportsType {
        NONE,
        RELAY,
        NOHOST,
        ALL
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = new ArrayList<>(urls);
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onDataChannel(DataChannel dataChannel);
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte OPEN = 1;
    private static final byte MESSAGE = 2;
    private static final byte CLOSE = 3;

    private final Observer observer;
    private final Object lock = new Object();
    /** SDP and observer callbacks run here, one at a time, as on the library's signaling thread. */
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, DataChannel> channels = new HashMap<>();
    private final LinkedBlockingQueue<Object[]> outgoing = new LinkedBlockingQueue<>();
    private RTCConfiguration configuration;
    private String localUfrag = newToken(8);
    private String localPwd = newToken(24);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remoteUfrag;
    private boolean offerer;
    private ServerSocket listener;
    private Socket socket;
    private DataOutputStream out;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private int nextChannelId;
    private boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public boolean setConfiguration(RTCConfiguration configuration) {
        synchronized (lock) {
            if (closed) {
                return false;
            }
            this.configuration = configuration;
            return true;
        }
    }

    public IceConnectionState iceConnectionState() {
        synchronized (lock) {
            return iceState;
        }
    }

    /** A later offer carries a fresh ICE ufrag and password. */
    public void restartIce() {
        synchronized (lock) {
            localUfrag = newToken(8);
            localPwd = newToken(24);
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            String sdp;
            synchronized (lock) {
                if (closed) {
                    sdp = null;
                } else {
                    offerer = true;
                    sdp = describe("actpass");
                }
            }
            if (sdp == null) {
                sdpObserver.onCreateFailure("PeerConnection is closed");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            String sdp = null;
            String error = null;
            synchronized (lock) {
                if (closed) {
                    error = "PeerConnection is closed";
                } else if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                    error = "CreateAnswer called without a remote offer";
                } else {
                    offerer = false;
                    sdp = describe("active");
                }
            }
            if (error != null) {
                sdpObserver.onCreateFailure(error);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signaling.execute(() -> {
            String ufrag = ufragOf(description.description);
            String error = null;
            synchronized (lock) {
                if (closed) {
                    error = "PeerConnection is closed";
                } else if (ufrag == null) {
                    error = "SessionDescription is missing ice-ufrag";
                } else {
                    localDescription = description;
                    localUfrag = ufrag;
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            sdpObserver.onSetSuccess();
            gather();
            connectIfReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        signaling.execute(() -> {
            String ufrag = ufragOf(description.description);
            String error = null;
            boolean restart = false;
            synchronized (lock) {
                if (closed) {
                    error = "PeerConnection is closed";
                } else if (ufrag == null || !description.description.contains("webrtc-datachannel")) {
                    error = "Failed to parse SessionDescription";
                } else {
                    restart = remoteUfrag != null && !remoteUfrag.equals(ufrag) && description.type == SessionDescription.Type.OFFER;
                    remoteDescription = description;
                    remoteUfrag = ufrag;
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (restart) {
                restartIce();
            }
            sdpObserver.onSetSuccess();
        });
    }

    /** Accepts a candidate of the current remote ufrag; the answering side then connects to it. */
    public boolean addIceCandidate(IceCandidate candidate) {
        String[] parts = candidate.sdp.trim().split(" +");
        if (parts.length < 8 || !parts[0].startsWith("candidate:")) {
            return false;
        }
        String ufrag = null;
        for (int i = 8; i + 1 < parts.length; i++) {
            if (parts[i].equals("ufrag")) {
                ufrag = parts[i + 1];
            }
        }
        InetSocketAddress address;
        try {
            address = new InetSocketAddress(InetAddress.getByName(parts[4]), Integer.parseInt(parts[5]));
        } catch (IOException | NumberFormatException e) {
            return false;
        }
        synchronized (lock) {
            if (closed || remoteDescription == null || (ufrag != null && !ufrag.equals(remoteUfrag))) {
                return false;
            }
            pendingRemote = address;
        }
        signaling.execute(this::connectIfReady);
        return true;
    }

    private InetSocketAddress pendingRemote;

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel;
        boolean linked;
        synchronized (lock) {
            if (closed) {
                return null;
            }
            int id = nextChannelId++ * 2 + (offerer ? 0 : 1);
            channel = new DataChannel(this, id, label, DataChannel.State.CONNECTING);
            channels.put(id, channel);
            linked = out != null;
        }
        if (linked) {
            outgoing.add(new Object[] {channel, OPEN, null, Boolean.FALSE});
            channel.setState(DataChannel.State.OPEN);
        }
        return channel;
    }

    public void close() {
        List<DataChannel> open;
        Socket current;
        ServerSocket server;
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            open = new ArrayList<>(channels.values());
            current = socket;
            server = listener;
            socket = null;
            listener = null;
            out = null;
            if (allocated != current) {
                closeQuietly(allocated);
            }
            allocated = null;
        }
        for (DataChannel channel : open) {
            channel.setState(DataChannel.State.CLOSED);
        }
        closeQuietly(current);
        closeQuietly(server);
        outgoing.add(new Object[0]);
        changeIceState(IceConnectionState.CLOSED);
    }

    public void dispose() {
        close();
        signaling.shutdown();
    }

    // Used by DataChannel.

    boolean sendFrame(DataChannel channel, byte[] bytes, boolean binary) {
        synchronized (lock) {
            if (closed || out == null) {
                return false;
            }
        }
        outgoing.add(new Object[] {channel, MESSAGE, bytes, binary});
        return true;
    }

    void closeFrame(DataChannel channel) {
        synchronized (lock) {
            if (closed || out == null) {
                return;
            }
        }
        outgoing.add(new Object[] {channel, CLOSE, null, Boolean.FALSE});
    }

    void forget(DataChannel channel) {
        synchronized (lock) {
            channels.remove(channel.id);
        }
    }

    // The loopback link.

    private String describe(String setup) {
        long session = Math.abs(RANDOM.nextLong());
        return "v=0\r\n"
                + "o=- " + session + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + localUfrag + "\r\n"
                + "a=ice-pwd:" + localPwd + "\r\n"
                + "a=fingerprint:sha-256 " + fingerprint() + "\r\n"
                + "a=setup:" + setup + "\r\n"
                + "a=mid:0\r\n"
                + "a=sctp-port:5000\r\n";
    }

    private void gather() {
        String ufrag;
        int port;
        IceServer turn = turnServer();
        if (turn != null) {
            gatherRelayed(turn);
            return;
        }
        synchronized (lock) {
            if (closed) {
                return;
            }
            try {
                if (listener == null) {
                    listener = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
                    ServerSocket server = listener;
                    Thread thread = new Thread(() -> accept(server), "webrtc-loopback-accept");
                    thread.setDaemon(true);
                    thread.start();
                }
            } catch (IOException e) {
                return;
            }
            ufrag = localUfrag;
            port = listener.getLocalPort();
        }
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 41885439 127.0.0.1 " + port + " typ relay raddr 0.0.0.0 rport 0 generation 0 ufrag " + ufrag));
    }

    private void accept(ServerSocket server) {
        while (true) {
            Socket accepted;
            try {
                accepted = server.accept();
            } catch (IOException e) {
                return;
            }
            greet(accepted);
        }
    }

    /** Takes the peer that reached this side if it names this side's ufrag and its own current one. */
    private void greet(Socket accepted) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(accepted.getInputStream()));
            String wanted = in.readUTF();
            String from = in.readUTF();
            // The peer may reach this side before its answer has: its ufrag is waited for a little.
            for (int wait = 0; wait < 250 && remoteUfrag() == null; wait++) {
                Thread.sleep(20L);
            }
            boolean ok;
            synchronized (lock) {
                ok = !closed && socket == null && wanted.equals(localUfrag) && from.equals(remoteUfrag);
            }
            if (!ok) {
                accepted.close();
                return;
            }
            linkUp(accepted, in);
        } catch (IOException | InterruptedException e) {
            closeQuietly(accepted);
        }
    }

    private String remoteUfrag() {
        synchronized (lock) {
            return remoteUfrag;
        }
    }

    // The relay (TURN) path.

    private IceServer turnServer() {
        synchronized (lock) {
            if (configuration.iceTransportsType != IceTransportsType.RELAY || configuration.iceServers == null) {
                return null;
            }
            for (IceServer server : configuration.iceServers) {
                for (String url : server.urls) {
                    if (url.startsWith("turn:") || url.startsWith("turns:")) {
                        return server;
                    }
                }
            }
            return null;
        }
    }

    /** Opens a connection to the TURN server and presents the lease's credentials. */
    private static Socket openRelay(IceServer server, String op) throws IOException {
        String url = server.urls.get(0);
        String hostPort = url.substring(url.indexOf(':') + 1).replaceAll("\\?.*", "");
        int colon = hostPort.lastIndexOf(':');
        Socket relay = new Socket();
        relay.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), 5000);
        DataOutputStream out = new DataOutputStream(relay.getOutputStream());
        out.writeUTF(op);
        out.writeUTF(server.username);
        out.writeUTF(server.password);
        return relay;
    }

    /** Allocates on the TURN server, announces the allocation and waits there for the peer. */
    private void gatherRelayed(IceServer server) {
        String ufrag;
        synchronized (lock) {
            if (closed || socket != null) {
                return;
            }
            ufrag = localUfrag;
        }
        Socket relay = null;
        try {
            relay = openRelay(server, "allocate");
            DataInputStream in = new DataInputStream(relay.getInputStream());
            if (!in.readUTF().equals("ok")) {
                relay.close();
                return;
            }
            String address = in.readUTF();
            int allocation = in.readInt();
            Socket waiting = relay;
            synchronized (lock) {
                if (closed) {
                    relay.close();
                    return;
                }
                closeQuietly(allocated);
                allocated = waiting;
            }
            Thread thread = new Thread(() -> greet(waiting), "webrtc-relay-wait");
            thread.setDaemon(true);
            thread.start();
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 41885439 " + address + " " + allocation + " typ relay raddr 0.0.0.0 rport 0 generation 0 ufrag " + ufrag));
        } catch (IOException e) {
            closeQuietly(relay);
        }
    }

    private Socket allocated;

    private void connectIfReady() {
        InetSocketAddress target;
        String wanted;
        String from;
        synchronized (lock) {
            if (closed || offerer || socket != null || localDescription == null || remoteDescription == null || pendingRemote == null) {
                return;
            }
            target = pendingRemote;
            wanted = remoteUfrag;
            from = localUfrag;
        }
        changeIceState(IceConnectionState.CHECKING);
        IceServer turn = turnServer();
        try {
            Socket connected;
            if (turn != null) {
                // The candidate's port names the allocation on the relay.
                connected = openRelay(turn, "connect");
                DataOutputStream request = new DataOutputStream(connected.getOutputStream());
                request.writeInt(target.getPort());
                request.flush();
                if (!new DataInputStream(connected.getInputStream()).readUTF().equals("ok")) {
                    connected.close();
                    throw new IOException("the relay has no such allocation");
                }
            } else {
                connected = new Socket();
                connected.connect(target, 5000);
            }
            DataOutputStream hello = new DataOutputStream(connected.getOutputStream());
            hello.writeUTF(wanted);
            hello.writeUTF(from);
            hello.flush();
            linkUp(connected, new DataInputStream(new BufferedInputStream(connected.getInputStream())));
        } catch (IOException e) {
            changeIceState(IceConnectionState.FAILED);
        }
    }

    private void linkUp(Socket connected, DataInputStream in) throws IOException {
        List<DataChannel> waiting;
        synchronized (lock) {
            if (closed || socket != null) {
                connected.close();
                return;
            }
            socket = connected;
            out = new DataOutputStream(new BufferedOutputStream(connected.getOutputStream()));
            waiting = new ArrayList<>(channels.values());
        }
        Thread writer = new Thread(this::writeLoop, "webrtc-loopback-writer");
        writer.setDaemon(true);
        writer.start();
        Thread reader = new Thread(() -> readLoop(connected, in), "webrtc-loopback-reader");
        reader.setDaemon(true);
        reader.start();
        changeIceState(IceConnectionState.CONNECTED);
        for (DataChannel channel : waiting) {
            outgoing.add(new Object[] {channel, OPEN, null, Boolean.FALSE});
            channel.setState(DataChannel.State.OPEN);
        }
    }

    private void writeLoop() {
        while (true) {
            Object[] frame;
            try {
                frame = outgoing.take();
            } catch (InterruptedException e) {
                return;
            }
            DataOutputStream stream;
            synchronized (lock) {
                stream = out;
            }
            if (frame.length == 0 || stream == null) {
                return;
            }
            DataChannel channel = (DataChannel) frame[0];
            byte type = (Byte) frame[1];
            byte[] bytes = (byte[]) frame[2];
            try {
                stream.writeByte(type);
                stream.writeInt(channel.id);
                if (type == OPEN) {
                    stream.writeUTF(channel.label);
                } else if (type == MESSAGE) {
                    stream.writeBoolean((Boolean) frame[3]);
                    stream.writeInt(bytes.length);
                    stream.write(bytes);
                }
                stream.flush();
            } catch (IOException e) {
                linkDown();
                return;
            }
            if (type == MESSAGE) {
                channel.written(bytes.length);
            }
        }
    }

    private void readLoop(Socket connected, DataInputStream in) {
        try {
            while (true) {
                byte type = in.readByte();
                int id = in.readInt();
                if (type == OPEN) {
                    String label = in.readUTF();
                    DataChannel channel = new DataChannel(this, id, label, DataChannel.State.OPEN);
                    synchronized (lock) {
                        channels.put(id, channel);
                    }
                    signaling.execute(() -> observer.onDataChannel(channel));
                } else if (type == MESSAGE) {
                    boolean binary = in.readBoolean();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    DataChannel channel;
                    synchronized (lock) {
                        channel = channels.get(id);
                    }
                    if (channel != null) {
                        channel.received(bytes, binary);
                    }
                } else {
                    DataChannel channel;
                    synchronized (lock) {
                        channel = channels.get(id);
                    }
                    if (channel != null) {
                        channel.setState(DataChannel.State.CLOSING);
                        channel.setState(DataChannel.State.CLOSED);
                    }
                }
            }
        } catch (IOException e) {
            boolean current;
            synchronized (lock) {
                current = socket == connected;
            }
            if (current) {
                linkDown();
            }
        }
    }

    private void linkDown() {
        List<DataChannel> open;
        Socket current;
        synchronized (lock) {
            if (closed || socket == null) {
                return;
            }
            current = socket;
            socket = null;
            out = null;
            open = new ArrayList<>(channels.values());
        }
        closeQuietly(current);
        outgoing.add(new Object[0]);
        changeIceState(IceConnectionState.DISCONNECTED);
        for (DataChannel channel : open) {
            channel.setState(DataChannel.State.CLOSED);
        }
        changeIceState(IceConnectionState.FAILED);
    }

    private void changeIceState(IceConnectionState next) {
        synchronized (lock) {
            if (iceState == next || (iceState == IceConnectionState.CLOSED)) {
                return;
            }
            iceState = next;
        }
        try {
            signaling.execute(() -> observer.onIceConnectionChange(next));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // disposed
        }
    }

    private static String ufragOf(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                String value = line.substring("a=ice-ufrag:".length()).trim();
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static String newToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    private static String fingerprint() {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                hex.append(':');
            }
            hex.append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return hex.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
