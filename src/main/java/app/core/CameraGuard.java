package app.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.device2.LabelList;
import com.brarobex.StrikeApp;
import okio.ByteString;

/**
 * Crypto helpers of the browser access gate: the access-code digest and the signed-token parts.
 * Instances are the companions of the camera enums, picked by kind: 9 reads a CameraSide and 10 a
 * FilterStrength from its label; 11 is RecorderRevival's; 18 is the test camera's, which holds nothing.
 */
public class CameraGuard {
    public final int kind;

    public CameraGuard(int kind) {
        this.kind = kind;
    }

    /** The constant whose label is given, or null for an unknown or missing label. */
    @SuppressWarnings("unchecked")
    public final <T> T parse(String label) {
        Enum[] values = this.kind == 9 ? app.camera.CameraSide.values() : app.camera.FilterStrength.values();
        for (Enum value : values) {
            String name = value instanceof app.camera.CameraSide ? ((app.camera.CameraSide) value).label : ((app.camera.FilterStrength) value).label;
            if (name.equals(label)) {
                return (T) value;
            }
        }
        return null;
    }
    /**
     * Whether the camera recorder was switched off (its launch sentinel is there), so a recorder that
     * does not answer is not a connection problem.
     */
    public static boolean isCameraClosed(StrikeApp app) {
        return new File(LabelList.SENTINEL_PATH).exists();
    }

    /**
     * Hex SHA-256 of an entered access code, ignoring case, spaces and dashes; null when nothing
     * is left to compare.
     */
    public static String codeDigest(String code) {
        if (code == null) {
            return null;
        }
        StringBuilder normal = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c != ' ' && c != '-' && !Character.isWhitespace(c)) {
                normal.append(Character.toUpperCase(c));
            }
        }
        if (normal.length() == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(normal.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** URL-safe Base64 without padding, as token parts must sit in a cookie. */
    public static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The UTF-8 bytes of text as a ByteString (okio's ByteString.encodeUtf8), for a text frame. */
    public static ByteString encode(String text) {
        return ByteString.encodeUtf8(text);
    }

    /** HMAC-SHA256 of text under key. */
    public static byte[] sign(String text, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
