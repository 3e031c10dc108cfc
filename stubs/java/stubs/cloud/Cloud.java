// Stands in for the cloud service the car and its phones use, which can't be had: Strike Services
// (api.vehicle-link.example) and its media host (api.nimbus.example), both mapped to 127.0.0.3 by stubs/hosts. It
// listens there on 443 with the stand-in certificate (stubs.net.StubTls) and does the service's work from what it is
// sent: a car enrols with a checked proof of work and then calls with its own credential; it makes pairing codes,
// a phone claims one (its QR code or its short code) and waits while the car approves or rejects the request the
// phone's 4-digit code names; the car lists and revokes its phones. /v1/signaling relays offers, answers and
// candidates between a car and its paired phones and leases relay credentials for the relay (stubs.cloud.Relay,
// 127.0.0.3:3478); /v1/media relays a phone's clip byte ranges to its car's media socket and the car's answers back.
// The notification endpoints keep what the car sends, for its phones to read (GET /v1/notifications).
package stubs.cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.net.StubTls;

public final class Cloud {
    public static final String ADDRESS = "127.0.0.3";
    static final Pattern CREDENTIAL = Pattern.compile("[A-Za-z0-9_-]{43}");
    static final Pattern UUID_TEXT = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    static final SecureRandom RANDOM = new SecureRandom();
    private static Cloud running;

    static final class Car {
        final String id;
        final String token;
        final Map<String, Phone> phones = new LinkedHashMap<>();
        WebSocketPeer signal;
        WebSocketPeer media;

        Car(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    static final class Phone {
        final String id;
        final Car car;
        final String token;
        final String name;
        final List<String> sessions = new ArrayList<>();
        WebSocketPeer signal;
        WebSocketPeer media;

        Phone(String id, Car car, String token, String name) {
            this.id = id;
            this.car = car;
            this.token = token;
            this.name = name;
        }
    }

    static final class Pairing {
        final String id = UUID.randomUUID().toString();
        final Car car;
        final String code = newToken();
        final String shortCode;
        final long expiresAt;
        String status = "pending";

        Pairing(Car car, String shortCode, long expiresAt) {
            this.car = car;
            this.shortCode = shortCode;
            this.expiresAt = expiresAt;
        }
    }

    static final class PairRequest {
        final String id = UUID.randomUUID().toString();
        final Pairing pairing;
        final String phoneToken;
        final String name;
        final String verificationCode = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        final long expiresAt = System.currentTimeMillis() + 120000L;
        String status = "pending";

        PairRequest(Pairing pairing, String phoneToken, String name) {
            this.pairing = pairing;
            this.phoneToken = phoneToken;
            this.name = name;
        }
    }

    final ServerSocket server;
    final Relay relay;
    final int difficulty = Integer.getInteger("stubs.cloud.difficulty", 12);
    final Object lock = new Object();
    final Map<String, Car> cars = new HashMap<>();
    final Map<String, Long> challenges = new HashMap<>();
    final Map<String, Pairing> pairings = new LinkedHashMap<>();
    final Map<String, PairRequest> requests = new LinkedHashMap<>();
    final Map<String, Phone> phones = new HashMap<>();
    /** Clip range requests on the media relay, by request id, to the phone that asked. */
    final Map<String, Phone> ranges = new HashMap<>();
    /** Every notification event the cars sent, each with its car's id, oldest first. */
    final List<JSONObject> notifications = new ArrayList<>();
    final Set<Socket> open = ConcurrentHashMap.newKeySet();

    private Cloud() throws IOException {
        this.server = StubTls.listen(ADDRESS, 443);
        this.relay = new Relay(this);
        Thread accept = new Thread(this::accept, "cloud-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Brings the stand-in up on 127.0.0.3 (443 and the relay's 3478); a second call finds it running. */
    public static synchronized Cloud start() throws IOException {
        if (running == null) {
            running = new Cloud();
        }
        return running;
    }

    public static synchronized void stop() {
        Cloud cloud = running;
        running = null;
        if (cloud != null) {
            closeQuietly(cloud.server);
            cloud.relay.close();
            for (Socket socket : cloud.open) {
                closeQuietly(socket);
            }
        }
    }

    /** The notification events the cars sent, each with its car's id, oldest first. */
    public List<JSONObject> notifications() {
        synchronized (lock) {
            return new ArrayList<>(notifications);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("The cloud stand-in listens on " + ADDRESS + ":443 and its relay on " + ADDRESS + ":" + Relay.PORT);
        Thread.currentThread().join();
    }

    static String newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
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
            open.add(socket);
            Thread thread = new Thread(() -> serve(socket), "cloud-connection");
            thread.setDaemon(true);
            thread.start();
        }
    }

    // HTTP/1.1, with keep-alive, and the WebSocket upgrade

    private void serve(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                    }
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String method = parts[0];
                String path = parts.length > 1 ? parts[1] : "/";
                String auth = headers.getOrDefault("authorization", "");
                String token = auth.startsWith("Bearer ") ? auth.substring(7) : null;
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    upgrade(socket, in, out, path, token, headers.get("sec-websocket-key"));
                    return;
                }
                Object[] answer;
                try {
                    JSONObject json = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                    answer = handle(method, path, token, json);
                } catch (JSONException e) {
                    answer = error(400, "invalid-json");
                }
                byte[] reply = answer[1].toString().getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + answer[0] + " " + reason((Integer) answer[0]) + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + reply.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(socket);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int c = in.read();
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (c == '\n') {
                String text = line.toString(StandardCharsets.ISO_8859_1);
                return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            }
            line.write(c);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 404:
                return "Not Found";
            case 409:
                return "Conflict";
            default:
                return "Error";
        }
    }

    static Object[] ok(JSONObject body) {
        return new Object[] {200, body};
    }

    static Object[] error(int status, String error) {
        try {
            return new Object[] {status, new JSONObject().put("error", error)};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // REST

    private Object[] handle(String method, String path, String token, JSONObject body) throws JSONException {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            String route = method + " " + path.replaceAll("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", "{id}");
            String id = path.replaceAll(".*/", "");
            switch (route) {
                case "POST /v1/enrollment-challenge": {
                    String challenge = newToken().substring(0, 32);
                    challenges.put(challenge, now + 120000L);
                    return ok(new JSONObject().put("challenge", challenge).put("difficulty", difficulty).put("expiresAt", now + 120000L));
                }
                case "POST /v1/cars":
                    return enroll(body, now);
                case "POST /v1/pairings/claim":
                    return claim(body, now);
                default:
                    break;
            }
            if (route.equals("GET /v1/pairings/requests/{id}")) {
                // A phone waiting for the car's answer asks with the credential it claimed the code with.
                PairRequest request = requests.get(id);
                if (request == null || !request.phoneToken.equals(token)) {
                    return error(404, "not-found");
                }
                return ok(new JSONObject().put("status", request.status.equals("pending") && request.expiresAt <= now ? "expired" : request.status));
            }
            Car car = cars.get(token);
            Phone phone = token == null ? null : phones.get(token);
            if (phone != null) {
                switch (route) {
                    case "GET /v1/me":
                        return ok(new JSONObject().put("role", "phone").put("phoneId", phone.id).put("carId", phone.car.id));
                    case "GET /v1/notifications": {
                        JSONArray events = new JSONArray();
                        for (JSONObject event : notifications) {
                            if (event.getString("carId").equals(phone.car.id)) {
                                events.put(event);
                            }
                        }
                        return ok(new JSONObject().put("events", events));
                    }
                    default:
                        return error(404, "not-found");
                }
            }
            if (car == null) {
                return error(401, "unauthorized");
            }
            switch (route) {
                case "GET /v1/me":
                    return ok(new JSONObject().put("role", "car").put("carId", car.id));
                case "GET /v1/transport":
                    return ok(new JSONObject().put("transport", 1).put("relayReady", true));
                case "POST /v1/pairings": {
                    String shortCode;
                    do {
                        shortCode = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                    } while (livePairing(shortCode, now) != null);
                    Pairing pairing = new Pairing(car, shortCode, now + 120000L);
                    pairings.put(pairing.id, pairing);
                    return ok(new JSONObject().put("pairingId", pairing.id).put("code", pairing.code).put("shortCode", shortCode)
                            .put("expiresAt", pairing.expiresAt));
                }
                case "GET /v1/pairings/{id}":
                case "DELETE /v1/pairings/{id}": {
                    Pairing pairing = pairings.get(id);
                    if (pairing == null || pairing.car != car) {
                        return error(404, "not-found");
                    }
                    boolean pending = pairing.status.equals("pending") && pairing.expiresAt > now;
                    if (method.equals("DELETE")) {
                        if (pending) {
                            pairing.status = "cancelled";
                        }
                        return ok(new JSONObject().put("cancelled", pending));
                    }
                    return ok(new JSONObject().put("status", pairing.status.equals("paired") ? "paired" : pending ? "pending" : "expired"));
                }
                case "GET /v1/pairings/requests": {
                    JSONArray list = new JSONArray();
                    for (PairRequest request : requests.values()) {
                        if (request.pairing.car == car && request.status.equals("pending") && request.expiresAt > now) {
                            list.put(new JSONObject().put("id", request.id).put("pairingId", request.pairing.id)
                                    .put("verificationCode", request.verificationCode).put("expiresInMs", request.expiresAt - now));
                        }
                    }
                    return ok(new JSONObject().put("requests", list));
                }
                case "POST /v1/pairings/requests/{id}": {
                    PairRequest request = requests.get(id);
                    Object approve = body.opt("approve");
                    if (!(approve instanceof Boolean)) {
                        return error(400, "invalid-request");
                    }
                    if (request == null || request.pairing.car != car || !request.status.equals("pending") || request.expiresAt <= now) {
                        return error(404, "not-found");
                    }
                    if ((Boolean) approve) {
                        if (car.phones.size() >= 10) {
                            return error(409, "too-many-phones");
                        }
                        Phone added = new Phone(UUID.randomUUID().toString(), car, request.phoneToken, request.name);
                        car.phones.put(added.id, added);
                        phones.put(added.token, added);
                        request.status = "approved";
                        request.pairing.status = "paired";
                    } else {
                        request.status = "rejected";
                    }
                    return ok(new JSONObject().put("approved", approve));
                }
                case "GET /v1/phones": {
                    JSONArray ids = new JSONArray();
                    JSONObject names = new JSONObject();
                    for (Phone paired : car.phones.values()) {
                        ids.put(paired.id);
                        if (paired.name != null) {
                            names.put(paired.id, paired.name);
                        }
                    }
                    return ok(new JSONObject().put("phones", ids).put("names", names));
                }
                case "DELETE /v1/phones/{id}": {
                    Phone revoked = car.phones.remove(id);
                    if (revoked == null) {
                        return error(404, "not-found");
                    }
                    phones.remove(revoked.token);
                    if (revoked.signal != null) {
                        revoked.signal.close();
                    }
                    if (revoked.media != null) {
                        revoked.media.close();
                    }
                    // The car drops the phone's connections.
                    for (String session : revoked.sessions) {
                        send(car.signal, new JSONObject().put("type", "transport-revoke").put("phoneId", revoked.id).put("sessionId", session));
                    }
                    return ok(new JSONObject().put("revoked", true));
                }
                case "POST /v1/notifications/events":
                    return keep(car, List.of(body));
                case "POST /v1/notifications/events/batch": {
                    JSONArray events = body.optJSONArray("events");
                    if (events == null || events.length() == 0 || events.length() > 100 || body.length() != 1) {
                        return error(400, "invalid-request");
                    }
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < events.length(); i++) {
                        if (events.optJSONObject(i) == null) {
                            return error(400, "invalid-request");
                        }
                        list.add(events.getJSONObject(i));
                    }
                    return keep(car, list);
                }
                default:
                    return error(404, "not-found");
            }
        }
    }

    private Pairing livePairing(String shortCode, long now) {
        for (Pairing pairing : pairings.values()) {
            if (pairing.status.equals("pending") && pairing.expiresAt > now && (pairing.shortCode.equals(shortCode) || pairing.code.equals(shortCode))) {
                return pairing;
            }
        }
        return null;
    }

    private Object[] enroll(JSONObject body, long now) throws JSONException {
        String challenge = body.optString("challenge");
        String solution = body.optString("solution");
        String token = body.optString("token");
        Long expiresAt = challenges.remove(challenge);
        if (expiresAt == null || expiresAt <= now || !CREDENTIAL.matcher(token).matches() || !solution.matches("[0-9]{1,10}")
                || !solves(challenge + "." + token + "." + solution, difficulty)) {
            return error(400, "invalid-proof");
        }
        Car car = cars.get(token);
        if (car == null) {
            car = new Car(UUID.randomUUID().toString(), token);
            cars.put(token, car);
        }
        return ok(new JSONObject().put("carId", car.id));
    }

    /** Whether SHA-256 of the text starts with that many zero bits. */
    static boolean solves(String text, int bits) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < bits; i++) {
            if ((hash[i / 8] & (0x80 >>> (i % 8))) != 0) {
                return false;
            }
        }
        return true;
    }

    /** A phone claims a pairing with its QR code or short code, naming the credential it will call with. */
    private Object[] claim(JSONObject body, long now) throws JSONException {
        String code = body.optString("code", body.optString("shortCode"));
        String token = body.optString("token");
        String name = body.has("name") ? body.optString("name") : null;
        if (!CREDENTIAL.matcher(token).matches() || phones.containsKey(token) || cars.containsKey(token)) {
            return error(400, "invalid-request");
        }
        Pairing pairing = code.isEmpty() ? null : livePairing(code, now);
        if (pairing == null) {
            return error(404, "unknown-code");
        }
        PairRequest request = new PairRequest(pairing, token, name);
        requests.put(request.id, request);
        return ok(new JSONObject().put("requestId", request.id).put("verificationCode", request.verificationCode)
                .put("expiresInMs", request.expiresAt - now));
    }

    private Object[] keep(Car car, List<JSONObject> events) throws JSONException {
        for (JSONObject event : events) {
            Iterator<String> keys = event.keys();
            while (keys.hasNext()) {
                if (!Set.of("id", "createdAt", "type", "push", "camera", "distance").contains(keys.next())) {
                    return error(400, "invalid-event");
                }
            }
            if (!UUID_TEXT.matcher(event.optString("id")).matches() || event.optString("createdAt").isEmpty()) {
                return error(400, "invalid-event");
            }
        }
        for (JSONObject event : events) {
            notifications.add(new JSONObject(event.toString()).put("carId", car.id));
            System.out.println("Cloud: notification for car " + car.id + ": " + event);
        }
        return ok(new JSONObject().put("accepted", true));
    }

    // The signalling and media sockets

    private void upgrade(Socket socket, InputStream in, OutputStream out, String path, String token, String key) throws IOException {
        Object owner;
        synchronized (lock) {
            Car car = cars.get(token);
            owner = car != null ? car : token == null ? null : phones.get(token);
        }
        boolean known = path.equals("/v1/signaling") || path.equals("/v1/media");
        if (owner == null || key == null || !known) {
            byte[] reply = "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + (known ? "401 Unauthorized" : "404 Not Found") + "\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                    + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WebSocketPeer peer = new WebSocketPeer(socket, in, out, owner);
        boolean media = path.equals("/v1/media");
        try {
            synchronized (lock) {
                if (owner instanceof Car) {
                    Car car = (Car) owner;
                    WebSocketPeer previous = media ? car.media : car.signal;
                    if (media) {
                        car.media = peer;
                    } else {
                        car.signal = peer;
                        send(peer, new JSONObject().put("type", "ready").put("carId", car.id));
                    }
                    if (previous != null) {
                        previous.close();
                    }
                } else {
                    Phone phone = (Phone) owner;
                    WebSocketPeer previous = media ? phone.media : phone.signal;
                    if (media) {
                        phone.media = peer;
                    } else {
                        phone.signal = peer;
                        send(peer, new JSONObject().put("type", "ready").put("phoneId", phone.id).put("carId", phone.car.id));
                        send(phone.car.signal, presence(phone, true));
                    }
                    if (previous != null) {
                        previous.close();
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        peer.serve(media ? new MediaRelay() : new SignalRelay());
    }

    static JSONObject presence(Phone phone, boolean online) throws JSONException {
        return new JSONObject().put("type", "presence").put("phoneId", phone.id).put("role", "phone").put("online", online);
    }

    static void send(WebSocketPeer peer, JSONObject message) {
        if (peer != null) {
            peer.sendText(message.toString());
        }
    }

    /** Relays signalling between a car and its phones, and leases relay credentials. */
    final class SignalRelay implements WebSocketPeer.Handler {
        @Override
        public void text(WebSocketPeer peer, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String type = message.optString("type");
                synchronized (lock) {
                    if (type.equals("ping")) {
                        send(peer, new JSONObject().put("type", "pong").put("nonce", message.optString("nonce")));
                    } else if (type.equals("transport-lease")) {
                        JSONObject server = relay.lease(300000L);
                        send(peer, new JSONObject().put("type", "transport").put("nonce", message.optString("nonce"))
                                .put("iceServers", new JSONArray().put(server)).put("expiresInMs", 300000L));
                    } else if (type.startsWith("transport-revoke")) {
                        System.out.println("Cloud: the car acknowledged " + text);
                    } else if (peer.owner instanceof Car) {
                        // {"type","to","data"} to one of the car's phones, which gets {"type","from","data"}.
                        Car car = (Car) peer.owner;
                        Phone phone = car.phones.get(message.optString("to"));
                        WebSocketPeer target = phone == null ? null : phone.signal;
                        if (target == null || !target.sendText(new JSONObject().put("type", type).put("from", car.id).put("data", message.opt("data")).toString())) {
                            send(peer, new JSONObject().put("type", "unavailable").put("peer", message.optString("to")));
                        }
                    } else if (type.equals("offer") || type.equals("candidate")) {
                        Phone phone = (Phone) peer.owner;
                        JSONObject data = message.optJSONObject("data");
                        String session = data == null ? null : data.optString("sessionId", null);
                        if (session != null && !phone.sessions.contains(session)) {
                            phone.sessions.add(session);
                        }
                        WebSocketPeer car = phone.car.signal;
                        if (car == null || !car.sendText(new JSONObject().put("type", type).put("from", phone.id).put("data", message.opt("data")).toString())) {
                            send(peer, new JSONObject().put("type", "unavailable").put("peer", phone.car.id));
                        }
                    }
                }
            } catch (JSONException e) {
                peer.close();
            }
        }

        @Override
        public void binary(WebSocketPeer peer, byte[] bytes) {
            peer.close();
        }

        @Override
        public void closed(WebSocketPeer peer) {
            synchronized (lock) {
                if (peer.owner instanceof Car) {
                    Car car = (Car) peer.owner;
                    if (car.signal == peer) {
                        car.signal = null;
                    }
                } else {
                    Phone phone = (Phone) peer.owner;
                    if (phone.signal == peer) {
                        phone.signal = null;
                        try {
                            send(phone.car.signal, presence(phone, false));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays clip byte ranges: a phone's request {"id","collection","clip","revision","method","range"} goes to its
     * car with its phoneId (and "type":"open"); the car's text answers name the request id, and each binary frame
     * starts with the request id's 16 bytes.
     */
    final class MediaRelay implements WebSocketPeer.Handler {
        @Override
        public void text(WebSocketPeer peer, String text) {
            try {
                JSONObject message = new JSONObject(text);
                String id = message.optString("id");
                synchronized (lock) {
                    if (peer.owner instanceof Phone) {
                        Phone phone = (Phone) peer.owner;
                        WebSocketPeer car = phone.car.media;
                        if (!UUID_TEXT.matcher(id).matches() || ranges.containsKey(id)) {
                            send(peer, new JSONObject().put("type", "error").put("id", id).put("error", "invalid"));
                            return;
                        }
                        message.put("phoneId", phone.id).put("type", "open");
                        ranges.put(id, phone);
                        if (car == null || !car.sendText(message.toString())) {
                            ranges.remove(id);
                            send(peer, new JSONObject().put("type", "error").put("id", id).put("error", "unavailable"));
                        }
                    } else {
                        String type = message.optString("type");
                        Phone phone = type.equals("end") || type.equals("error") ? ranges.remove(id) : ranges.get(id);
                        if (phone != null && phone.car == peer.owner) {
                            send(phone.media, message);
                        }
                    }
                }
            } catch (JSONException e) {
                peer.close();
            }
        }

        @Override
        public void binary(WebSocketPeer peer, byte[] bytes) {
            if (peer.owner instanceof Car && bytes.length >= 16) {
                ByteBuffer head = ByteBuffer.wrap(bytes, 0, 16);
                String id = new UUID(head.getLong(), head.getLong()).toString();
                WebSocketPeer target;
                synchronized (lock) {
                    Phone phone = ranges.get(id);
                    target = phone == null || phone.car != peer.owner ? null : phone.media;
                }
                if (target != null) {
                    target.sendBinary(bytes);
                }
            }
        }

        @Override
        public void closed(WebSocketPeer peer) {
            synchronized (lock) {
                if (peer.owner instanceof Car) {
                    Car car = (Car) peer.owner;
                    if (car.media == peer) {
                        car.media = null;
                    }
                } else if (((Phone) peer.owner).media == peer) {
                    ((Phone) peer.owner).media = null;
                }
            }
        }
    }
}
