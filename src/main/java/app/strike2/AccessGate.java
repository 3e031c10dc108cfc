package app.strike2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.CameraGuard;
import app.device.AppLog;
import app.vehicle.SessionEntry;

/**
 * The browser access code for LAN and tunnel visitors: the code the car shows, the key that signs
 * session tokens ("1.issued.expires.nonce.signature", times in seconds), and the failed-login
 * counters that the login route keeps under this object's lock. The code and key are kept in file,
 * so a session lasts its 90 days across restarts.
 */
public final class AccessGate {
    public static final SecureRandom RANDOM = new SecureRandom();
    /** Letters and digits that cannot be mistaken for one another. */
    public static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public final File file;
    public final q0.a_2 clock;
    public final q0.a_2 timeSource;
    public SessionEntry holder;
    public String code;
    public long lockedUntil = Long.MIN_VALUE;
    public Long lastFailure;
    public int failedAttempts;
    public int backoffLevel;

    public AccessGate(File file, q0.a_2 clock, q0.a_2 timeSource) {
        this.file = file;
        this.clock = clock;
        this.timeSource = timeSource;
        try {
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String savedCode = saved.getString("code");
            this.code = savedCode;
            this.holder = new SessionEntry(CameraGuard.codeDigest(savedCode), Base64.getDecoder().decode(saved.getString("key")));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // no code set yet
        }
    }

    public synchronized Object currentCode() {
        return this.code;
    }

    public synchronized boolean isAuthenticated(String token) {
        SessionEntry entry = this.holder;
        if (token == null || entry == null) {
            return false;
        }
        List parts = x0.l_2.b0(token, new char[]{'.'}, 0, 6);
        if (parts.size() != 5 || !"1".equals(parts.get(0))) {
            return false;
        }
        Long issued = x0.s_2.t((String) parts.get(1));
        Long expires = x0.s_2.t((String) parts.get(2));
        long now = ((Number) this.timeSource.get()).longValue() / 1000;
        if (issued == null || expires == null || expires.longValue() <= now) {
            return false;
        }
        int end = token.lastIndexOf('.');
        byte[] expected = CameraGuard.encode(CameraGuard.sign(token.substring(0, end), (byte[]) entry.key)).getBytes(StandardCharsets.US_ASCII);
        return MessageDigest.isEqual(expected, token.substring(end + 1).getBytes(StandardCharsets.US_ASCII));
    }

    /** A new code and signing key: every session token given out before stops working. */
    public synchronized void reset() {
        StringBuilder next = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            next.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        this.code = next.toString();
        this.holder = new SessionEntry(CameraGuard.codeDigest(this.code), key);
        this.failedAttempts = 0;
        this.backoffLevel = 0;
        this.lockedUntil = Long.MIN_VALUE;
        this.lastFailure = null;
        File tmp = new File(this.file.getPath() + ".tmp");
        try {
            String saved = new JSONObject().put("code", this.code).put("key", Base64.getEncoder().encodeToString(key)).toString();
            Files.write(tmp.toPath(), saved.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | JSONException e) {
            AppLog.warn("Access", "could not save the browser access code", e);
        }
    }
}
