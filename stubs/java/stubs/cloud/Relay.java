// Part of the cloud stand-in (stubs.cloud.Cloud): the relay (TURN) server the phone link's connections go through,
// on 127.0.0.3:3478 (turn:api.vehicle-link.example:3478). Signalling leases time-limited credentials for it. A peer
// (the org.webrtc stand-in) allocates a relayed address with its credentials and waits on that connection; the other
// peer connects to the allocation with its own credentials, and the relay then carries the bytes between the two.
// The address it gives allocations (stubs.cloud.relayAddress) is only their name in ICE candidates: the peers reach
// the relay by its host name, never by that address.
package stubs.cloud;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.net.StubPipe;

final class Relay {
    static final int PORT = 3478;
    static final String ADDRESS = System.getProperty("stubs.cloud.relayAddress", "100.128.0.3");

    final Cloud cloud;
    final ServerSocket server;
    /** Leased credentials: username to {credential, expiry in ms}. */
    final Map<String, Object[]> leases = new HashMap<>();
    final Map<Integer, Socket> allocations = new HashMap<>();
    int nextAllocation = 20000;

    Relay(Cloud cloud) throws IOException {
        this.cloud = cloud;
        this.server = new ServerSocket();
        this.server.setReuseAddress(true);
        this.server.bind(new InetSocketAddress(InetAddress.getByName(Cloud.ADDRESS), PORT));
        Thread accept = new Thread(this::accept, "cloud-relay");
        accept.setDaemon(true);
        accept.start();
    }

    synchronized JSONObject lease(long ttlMs) throws JSONException {
        long expires = System.currentTimeMillis() + ttlMs;
        String username = (expires / 1000L) + ":" + Cloud.newToken().substring(0, 12);
        String credential = Cloud.newToken();
        leases.put(username, new Object[] {credential, expires});
        return new JSONObject().put("urls", new JSONArray().put("turn:api.vehicle-link.example:" + PORT + "?transport=tcp"))
                .put("username", username).put("credential", credential);
    }

    void close() {
        Cloud.closeQuietly(server);
        synchronized (this) {
            for (Socket socket : allocations.values()) {
                Cloud.closeQuietly(socket);
            }
            allocations.clear();
        }
    }

    private void accept() {
        while (true) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            cloud.open.add(socket);
            Thread thread = new Thread(() -> serve(socket), "cloud-relay-connection");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String op = in.readUTF();
            String username = in.readUTF();
            String credential = in.readUTF();
            Socket peer = null;
            int allocation = 0;
            synchronized (this) {
                Object[] lease = leases.get(username);
                boolean valid = lease != null && lease[0].equals(credential) && (Long) lease[1] > System.currentTimeMillis();
                if (!valid) {
                    out.writeUTF("unauthorized");
                } else if (op.equals("allocate")) {
                    allocation = nextAllocation++;
                    allocations.put(allocation, socket);
                    out.writeUTF("ok");
                    out.writeUTF(ADDRESS);
                    out.writeInt(allocation);
                } else if (op.equals("connect")) {
                    int wanted = in.readInt();
                    peer = allocations.remove(wanted);
                    out.writeUTF(peer == null ? "no-allocation" : "ok");
                } else {
                    out.writeUTF("unknown-request");
                }
                out.flush();
            }
            if (allocation != 0) {
                // The allocating side waits, silent, until a peer connects to it.
                return;
            }
            if (peer == null) {
                Cloud.closeQuietly(socket);
                cloud.open.remove(socket);
                return;
            }
            Socket other = peer;
            Thread back = new Thread(() -> pipe(other, socket), "cloud-relay-pipe");
            back.setDaemon(true);
            back.start();
            pipe(socket, other);
        } catch (IOException e) {
            Cloud.closeQuietly(socket);
            cloud.open.remove(socket);
        }
    }

    private void pipe(Socket from, Socket to) {
        try {
            StubPipe.copy(from, to);
        } catch (IOException e) {
            // either side went away
        } finally {
            Cloud.closeQuietly(from);
            Cloud.closeQuietly(to);
            cloud.open.remove(from);
            cloud.open.remove(to);
        }
    }
}
