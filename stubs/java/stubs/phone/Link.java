// Part of the phone stand-in (stubs.phone.Phone): its link to the car. Over the cloud's signalling socket it leases
// relay credentials, offers a connection with the control, clips and live data channels (through the org.webrtc
// stand-in) and trickles its candidate; it then sends v1 requests on the control channel and collects the replies,
// the binary frames and the live packets. ranges() asks the cloud's media socket for a clip's bytes.
package stubs.phone;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class Link extends WebSocketListener implements PeerConnection.Observer {
    public final Phone phone;
    public final String sessionId = UUID.randomUUID().toString();
    /** Signalling messages and the media socket's text answers, in arrival order. */
    public final BlockingQueue<JSONObject> signals = new LinkedBlockingQueue<>();
    /** Control-channel replies (text) and frames (binary, as byte[]). */
    public final BlockingQueue<Object> control = new LinkedBlockingQueue<>();
    /** Packets of the live channel. */
    public final BlockingQueue<byte[]> live = new LinkedBlockingQueue<>();
    /** The media socket's binary frames. */
    public final BlockingQueue<byte[]> media = new LinkedBlockingQueue<>();
    public WebSocket signal;
    public WebSocket mediaSocket;
    public PeerConnection connection;
    public DataChannel controlChannel;
    public DataChannel clipsChannel;
    public DataChannel liveChannel;

    public Link(Phone phone) {
        this.phone = phone;
    }

    /** Connects to the car; false when the car did not answer in time. */
    public boolean connect(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        signal = phone.http.newWebSocket(new Request.Builder().url(Phone.SERVICE + "/v1/signaling")
                .header("Authorization", "Bearer " + phone.token).build(), this);
        if (await("ready", end) == null) {
            return false;
        }
        signal.send(new JSONObject().put("type", "transport-lease").put("nonce", UUID.randomUUID().toString()).toString());
        JSONObject transport = await("transport", end);
        if (transport == null) {
            return false;
        }
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        JSONArray ice = transport.getJSONArray("iceServers");
        for (int i = 0; i < ice.length(); i++) {
            JSONObject server = ice.getJSONObject(i);
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < server.getJSONArray("urls").length(); j++) {
                urls.add(server.getJSONArray("urls").getString(j));
            }
            servers.add(PeerConnection.IceServer.builder(urls).setUsername(server.getString("username")).setPassword(server.getString("credential")).createIceServer());
        }
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(null).createInitializationOptions());
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(servers);
        configuration.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        connection = PeerConnectionFactory.builder().createPeerConnectionFactory().createPeerConnection(configuration, this);
        controlChannel = open("strike-control-v1", control);
        clipsChannel = open("strike-clips-v1", control);
        liveChannel = open("strike-live-v1", null);
        BlockingQueue<SessionDescription> offered = new LinkedBlockingQueue<>();
        connection.createOffer(new Sdp() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                connection.setLocalDescription(new Sdp() {
                    @Override
                    public void onSetSuccess() {
                        offered.add(offer);
                    }
                }, offer);
            }
        }, new MediaConstraints());
        SessionDescription offer = offered.poll(Math.max(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        JSONObject answer = null;
        while (offer != null && answer == null && System.currentTimeMillis() < end) {
            // A car that is not ready for phones yet (no relay lease, busy) says so; the phone offers again.
            send("offer", data().put("sdp", offer.description));
            while (candidate == null && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
            }
            if (candidate != null) {
                send("candidate", candidate);
            }
            JSONObject reply = awaitAny(end, "answer", "unavailable");
            if (reply != null && reply.optString("type").equals("answer")) {
                answer = reply;
            } else {
                Thread.sleep(1000L);
            }
        }
        if (answer == null) {
            return false;
        }
        connection.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.ANSWER, answer.getJSONObject("data").getString("sdp")));
        while (controlChannel.state() != DataChannel.State.OPEN || liveChannel.state() != DataChannel.State.OPEN) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50L);
        }
        return true;
    }

    /** Sends a v1 request on the control channel and returns its JSON reply (binary frames stay in control). */
    public JSONObject request(JSONObject request, long timeoutMs) throws Exception {
        String id = UUID.randomUUID().toString();
        request.put("v", 1).put("id", id);
        controlChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(request.toString().getBytes(StandardCharsets.UTF_8)), false));
        long end = System.currentTimeMillis() + timeoutMs;
        List<Object> other = new ArrayList<>();
        try {
            while (true) {
                Object next = control.poll(Math.max(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (next == null) {
                    return null;
                }
                if (next instanceof String) {
                    JSONObject reply = new JSONObject((String) next);
                    if (id.equals(reply.optString("id"))) {
                        return reply;
                    }
                }
                other.add(next);
            }
        } finally {
            control.addAll(other);
        }
    }

    /** The next binary frame on the control or clips channel. */
    public byte[] frame(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Object> other = new ArrayList<>();
        try {
            while (true) {
                Object next = control.poll(Math.max(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (next == null || next instanceof byte[]) {
                    return (byte[]) next;
                }
                other.add(next);
            }
        } finally {
            control.addAll(other);
        }
    }

    /**
     * Asks the cloud's media socket for a clip's bytes (range null for all of it): the answers ("opened", then "end"
     * or "error") come in signals, the bytes, after the request id's 16 bytes, in media.
     */
    public String range(String collection, String clip, String revision, String range) throws JSONException {
        if (mediaSocket == null) {
            mediaSocket = phone.http.newWebSocket(new Request.Builder().url("https://api.nimbus.example/v1/media")
                    .header("Authorization", "Bearer " + phone.token).build(), this);
        }
        String id = UUID.randomUUID().toString();
        mediaSocket.send(new JSONObject().put("id", id).put("collection", collection).put("clip", clip).put("revision", revision)
                .put("method", "GET").put("range", range == null ? JSONObject.NULL : range).toString());
        return id;
    }

    public void close() {
        if (connection != null) {
            connection.dispose();
        }
        if (signal != null) {
            signal.cancel();
        }
        if (mediaSocket != null) {
            mediaSocket.cancel();
        }
    }

    /** The next signalling (or media) message of that type, or null at the deadline. */
    public JSONObject await(String type, long end) throws InterruptedException {
        return awaitAny(end, type);
    }

    private JSONObject awaitAny(long end, String... types) throws InterruptedException {
        List<JSONObject> other = new ArrayList<>();
        try {
            while (true) {
                JSONObject next = signals.poll(Math.max(1L, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (next == null || java.util.Arrays.asList(types).contains(next.optString("type"))) {
                    return next;
                }
                other.add(next);
            }
        } finally {
            signals.addAll(other);
        }
    }

    private DataChannel open(String label, BlockingQueue<Object> into) {
        DataChannel channel = connection.createDataChannel(label, new DataChannel.Init());
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                if (into == null) {
                    live.add(bytes);
                } else {
                    into.add(buffer.binary ? bytes : new String(bytes, StandardCharsets.UTF_8));
                }
            }
        });
        return channel;
    }

    private JSONObject data() {
        try {
            return new JSONObject().put("sessionId", sessionId).put("version", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(String type, JSONObject data) {
        try {
            signal.send(new JSONObject().put("type", type).put("data", data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Signalling and media sockets

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            signals.add(new JSONObject(text));
        } catch (JSONException e) {
            // not a message
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        media.add(bytes.toByteArray());
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
    }

    // The connection

    /** The phone's relayed candidate, sent again with each offer. */
    private volatile JSONObject candidate;

    @Override
    public void onIceCandidate(IceCandidate local) {
        try {
            candidate = data().put("candidate", new JSONObject().put("candidate", local.sdp).put("sdpMid", local.sdpMid)
                    .put("sdpMLineIndex", local.sdpMLineIndex));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    private static class Sdp implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription description) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
        }
    }
}
