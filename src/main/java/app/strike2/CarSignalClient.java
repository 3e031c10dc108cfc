// The car's web socket to the Strike Services signalling endpoint. It relays the phones' offers,
// candidates and presence to its callback, keeps a transport lease (relay credentials, asked for
// with a fresh nonce) and a ping, and fails itself, telling its subscriber why, when any of that lapses.
package app.strike2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ws.ChannelSender;
import app.report.ElapsedRealtimeClock;
import app.strike.EmptyLists;
import app.vehicle.NamedThreadFactory;
import app.vehicle.RemoteHandler;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class CarSignalClient {
    /** The Strike Services origin; the signalling socket is its /v1/signaling path. */
    public static final String SERVICE_ORIGIN = "https://api.vehicle-link.example";

    public final String carId;
    public final String token;
    /** Gets (this client, event): a ConnectionBase, or the ArrayList of relay servers of a new lease. */
    public final Function2 callback;
    /** Longest message taken from the service, in KiB. */
    public final int maxMessageKib;
    public final Object lock = new Object();
    /** elapsedRealtime in ms. */
    public final q0.a_2 clock = ElapsedRealtimeClock.ELAPSED_REALTIME_CLOCK;
    public boolean running;
    /** The service accepted the car on this socket. */
    public boolean ready;
    /** Relay credentials are held, until deadline. */
    public boolean relayActive;
    public long deadline;
    /** Nonce of the lease request waiting for its answer, sent at lastActivity. */
    public String sessionKey;
    /** When the lease was last asked for or granted. */
    public long lastActivity;
    /** Nonce of the ping waiting for its pong, sent at nonceCreatedAt. */
    public String nonce;
    public long nonceCreatedAt;
    public WebSocket socket;
    public String failure;
    public q0.l_2 listener;
    /** Fails the client unless the service accepts the car first. */
    public ScheduledFuture authTimeout;
    public final OkHttpClient httpClient;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(18));

    public CarSignalClient(String carId, String token, Function2 callback, int maxMessageKib) {
        if (InputPatterns.parseUuid(carId) == null) {
            throw new IllegalArgumentException("Invalid car identity");
        }
        if (!Pattern.compile("[A-Za-z0-9_-]{43}").matcher(token).matches()) {
            throw new IllegalArgumentException("Invalid car credential");
        }
        this.carId = carId;
        this.token = token;
        this.callback = callback;
        this.maxMessageKib = maxMessageKib;
        this.httpClient = new OkHttpClient.Builder()
                .socketFactory((javax.net.SocketFactory) LazyHolders.primary.getValue())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        synchronized (this.lock) {
            this.running = true;
        }
        Request request = new Request.Builder()
                .url(SERVICE_ORIGIN + "/v1/signaling")
                .header("Authorization", "Bearer " + token)
                .build();
        this.httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                fail("Strike Services closed the connection");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                fail("Strike Services connection unavailable");
            }
        });
    }

    private void opened(WebSocket webSocket) {
        synchronized (this.lock) {
            if (!this.running) {
                webSocket.cancel();
                return;
            }
            this.socket = new ChannelSender(webSocket);
            this.lastActivity = ((Number) this.clock.get()).longValue();
        }
        try {
            // The service must accept the car within 15 s; the lease is checked every 5 s and a
            // ping goes out every 20 s.
            ScheduledFuture timeout = this.scheduler.schedule(new LeaseTask(this, 3), 15L, TimeUnit.SECONDS);
            synchronized (this.lock) {
                if (this.ready) {
                    timeout.cancel(false);
                } else {
                    this.authTimeout = timeout;
                }
            }
            this.scheduler.scheduleWithFixedDelay(new LeaseTask(this, 1), 1L, 5L, TimeUnit.SECONDS);
            this.scheduler.scheduleWithFixedDelay(new LeaseTask(this, 2), 20L, 20L, TimeUnit.SECONDS);
            this.scheduler.execute(new LeaseTask(this, 0));
        } catch (RejectedExecutionException e) {
            fail("Strike Services connection unavailable");
        }
    }

    private void received(String text) {
        if (text.length() > this.maxMessageKib * 1024) {
            fail("Strike Services sent an invalid message");
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            fail("Strike Services sent an invalid message");
            return;
        }
        String type = message.optString("type");
        long now = ((Number) this.clock.get()).longValue();
        Object event = null;
        switch (type) {
            case "ready": {
                boolean accepted;
                synchronized (this.lock) {
                    accepted = this.carId.equals(message.optString("carId"));
                    if (accepted && this.running) {
                        this.ready = true;
                        if (this.authTimeout != null) {
                            this.authTimeout.cancel(false);
                        }
                    }
                }
                if (!accepted) {
                    fail("Strike Services sent another car's identity");
                }
                return;
            }
            case "pong": {
                synchronized (this.lock) {
                    if (this.nonce != null && this.nonce.equals(message.optString("nonce"))) {
                        this.nonce = null;
                    }
                }
                return;
            }
            case "transport": {
                JSONArray servers = message.optJSONArray("iceServers");
                long expiresInMs = message.optLong("expiresInMs", -1L);
                ArrayList relays = servers == null || expiresInMs <= 0 ? null : IceServerParser.parseIceServers(servers, now + expiresInMs);
                synchronized (this.lock) {
                    if (!this.running || this.sessionKey == null || !this.sessionKey.equals(message.optString("nonce"))) {
                        return;
                    }
                    if (relays != null) {
                        this.sessionKey = null;
                        this.relayActive = true;
                        this.deadline = now + expiresInMs;
                        this.lastActivity = now;
                    }
                }
                if (relays == null) {
                    fail("Strike Services relay unavailable");
                    return;
                }
                event = relays;
                break;
            }
            case "transport-revoke":
                if (message.length() != 3 || !(message.opt("phoneId") instanceof String) || !(message.opt("sessionId") instanceof String)) {
                    return;
                }
                event = new KeyValueEvent(message.optString("phoneId"), message.optString("sessionId"));
                break;
            case "transport-revoke-all":
                if (message.length() != 2 || !(message.opt("id") instanceof String)) {
                    return;
                }
                event = new IdEvent(message.optString("id"));
                break;
            default:
                try {
                    event = MessageParser.parseMessage(message);
                } catch (JSONException e) {
                    event = null;
                }
                if (event == null) {
                    return;
                }
                break;
        }
        synchronized (this.lock) {
            if (!this.running) {
                return;
            }
        }
        try {
            this.callback.invoke(this, event);
        } catch (RuntimeException e) {
            fail("Strike Services connection unavailable");
        }
    }

    /** Sends a ping with a fresh nonce; its pong must come within 15 s (LeaseTask kind 1). */
    public final void sendNonce() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        String fresh = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        boolean sent;
        synchronized (this.lock) {
            if (!this.running) {
                return;
            }
            if (this.nonce == null) {
                this.nonce = fresh;
                this.nonceCreatedAt = ((Number) this.clock.get()).longValue();
            }
            try {
                sent = this.socket != null && this.socket.send(new JSONObject().put("type", "ping").put("nonce", this.nonce).toString());
            } catch (JSONException e) {
                sent = false;
            }
        }
        if (!sent) {
            fail("Strike Services connection unavailable");
        }
    }

    public final boolean sendJson(JSONObject message) {
        WebSocket current;
        synchronized (this.lock) {
            current = this.running ? this.socket : null;
        }
        return current != null && current.send(message.toString());
    }

    /** A message to one phone: {"type","to","data"}. */
    public final boolean sendSignal(String type, String to, JSONObject data) {
        try {
            return sendJson(new JSONObject().put("type", type).put("to", to).put("data", data));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Tells a phone why its offer or session ended (invalid-offer, relay-unavailable, busy, connection-failed). */
    public final boolean reportUnavailable(String callId, String sessionId, String reason) {
        try {
            return sendSignal("unavailable", callId, new JSONObject().put("sessionId", sessionId).put("reason", reason));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Acknowledges revoked transports, each a pair of phone id and session id. */
    public final boolean sendRevokeAcks(List revoked) {
        try {
            JSONArray items = new JSONArray();
            for (Object item : revoked) {
                d0.b_2 pair = (d0.b_2) item;
                items.put(new JSONObject().put("phoneId", pair.b).put("sessionId", pair.c));
            }
            return sendJson(new JSONObject().put("type", "transport-revoke-ack").put("revoked", items));
        } catch (JSONException e) {
            return false;
        }
    }

    public final boolean isReady() {
        synchronized (this.lock) {
            return this.running && this.ready;
        }
    }

    /** The listener gets the reason once the client fails, at once if it already has. */
    public final void subscribe(q0.l_2 listener) {
        String reason;
        synchronized (this.lock) {
            this.listener = listener;
            reason = this.running ? null : this.failure;
        }
        if (reason != null) {
            listener.d(reason);
        }
    }

    /** Ends the connection and tells the subscriber why. Only the first failure counts. */
    public final void fail(String reason) {
        q0.l_2 current;
        synchronized (this.lock) {
            if (!this.running) {
                return;
            }
            shutDown();
            this.failure = reason;
            current = this.listener;
        }
        if (current != null) {
            current.d(reason);
        }
    }

    /** Ends the connection without a failure. */
    public final void stop() {
        synchronized (this.lock) {
            if (!this.running) {
                return;
            }
            shutDown();
        }
    }

    private void shutDown() {
        this.running = false;
        this.ready = false;
        this.relayActive = false;
        WebSocket current = this.socket;
        this.socket = null;
        if (current != null) {
            current.cancel();
        }
        this.scheduler.shutdownNow();
        this.httpClient.dispatcher().executorService().shutdown();
        this.httpClient.connectionPool().evictAll();
    }

    /** Why the connection ended. */
    public final RemoteHandler snapshot() throws JSONException {
        String reason;
        synchronized (this.lock) {
            reason = this.failure;
        }
        if (reason == null) {
            reason = "Strike Services connection closed";
        }
        return new RemoteHandler(reason, reason, new JSONObject(), EmptyLists.EMPTY);
    }

    /** True while the client's own threads may still run. */
    public final boolean isClosed() {
        return !this.scheduler.isTerminated();
    }
}
