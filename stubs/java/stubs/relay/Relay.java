// Stands in for Relay, the server that takes model reports (https://api.relay.example, 127.0.0.2:443 through
// stubs/hosts): it hands out proof-of-work challenges, takes a report whose solution holds for its zip's SHA-256, keeps
// the zip and its extras in its folder (stubs.relay.dir, target/relay) as <id>.zip and <id>.json, and takes at most
// stubs.relay.perHour reports an hour (3 unless set), answering 429 with Retry-After past that.
package stubs.relay;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import stubs.net.StubHttp;

public final class Relay {
    // Leading zero bits a solution's hash must have.
    public static final int DIFFICULTY = 12;
    private static final long HOUR_MS = 3600_000L;

    private static StubHttp server;

    public final File dir;
    public final int perHour;
    // Challenges handed out and not yet used, with their difficulty.
    private final Map<String, Integer> challenges = new HashMap<>();
    // When each report of the last hour was taken, oldest first.
    private final ArrayDeque<Long> taken = new ArrayDeque<>();
    private final SecureRandom random = new SecureRandom();

    public Relay(File dir, int perHour) {
        this.dir = dir;
        this.perHour = perHour;
    }

    /** Serves Relay on api.relay.example's address until stop, with its folder and limit from the settings. */
    public static Relay start() throws IOException {
        return start(new File(System.getProperty("stubs.relay.dir", "target/relay")), Integer.getInteger("stubs.relay.perHour", 3));
    }

    public static synchronized Relay start(File dir, int perHour) throws IOException {
        Relay relay = new Relay(dir, perHour);
        dir.mkdirs();
        server = StubHttp.serve(InetAddress.getByName("api.relay.example").getHostAddress(), "relay", relay::handle);
        return relay;
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    private synchronized StubHttp.Response handle(StubHttp.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            return StubHttp.Response.text(405, "text/plain", "POST only");
        }
        long now = System.currentTimeMillis();
        while (!this.taken.isEmpty() && now - this.taken.peekFirst() >= HOUR_MS) {
            this.taken.removeFirst();
        }
        if (this.taken.size() >= this.perHour) {
            StubHttp.Response limited = StubHttp.Response.text(429, "application/json", "{\"error\":\"too many reports\"}");
            limited.headers.put("Retry-After", String.valueOf((this.taken.peekFirst() + HOUR_MS - now) / 1000 + 1));
            return limited;
        }
        if (request.path.equals("/v1/reports/challenge")) {
            String challenge = token(24);
            this.challenges.put(challenge, DIFFICULTY);
            return StubHttp.Response.text(201, "application/json",
                    "{\"challenge\":\"" + challenge + "\",\"difficulty\":" + DIFFICULTY + "}");
        }
        if (!request.path.equals("/v1/reports")) {
            return StubHttp.Response.text(404, "text/plain", "no such place");
        }
        String challenge = request.headers.getOrDefault("x-strike-challenge", "");
        Integer difficulty = this.challenges.remove(challenge);
        if (difficulty == null) {
            return StubHttp.Response.text(403, "application/json", "{\"error\":\"unknown challenge\"}");
        }
        byte[] digest = sha256(request.body);
        String binding = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        String proof = challenge + "." + binding + "." + request.headers.getOrDefault("x-strike-solution", "");
        if (!leadingZeros(sha256(proof.getBytes(StandardCharsets.UTF_8)), difficulty)) {
            return StubHttp.Response.text(403, "application/json", "{\"error\":\"wrong solution\"}");
        }
        byte[] extras;
        try {
            extras = Base64.getUrlDecoder().decode(request.headers.getOrDefault("x-strike-report", ""));
        } catch (IllegalArgumentException e) {
            return StubHttp.Response.text(400, "application/json", "{\"error\":\"unreadable report header\"}");
        }
        String id = token(16);
        Files.write(new File(this.dir, id + ".zip").toPath(), request.body);
        Files.write(new File(this.dir, id + ".json").toPath(), extras);
        this.taken.addLast(now);
        return StubHttp.Response.text(201, "application/json", "{\"id\":\"" + id + "\"}");
    }

    // Whether the first bits bits of hash are zero.
    private static boolean leadingZeros(byte[] hash, int bits) {
        for (int i = 0; i < bits; i++) {
            if ((hash[i / 8] & (0x80 >>> (i % 8))) != 0) {
                return false;
            }
        }
        return true;
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        this.random.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
