package app.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import app.pin.PinFormat;

/**
 * The car-screen PIN: a salted PBKDF2 hash with its failure count and lockout, kept as one JSON
 * record in a file. lock guards every read-modify-write of the record.
 */
public final class PinStore {
    public static final int ROUNDS = 20000;

    public final Object lock = new Object();
    public final File file;
    public final SecureRandom random = new SecureRandom();

    public PinStore(File file) {
        this.file = file;
    }

    public JSONObject readRecord() {
        try {
            return new JSONObject(new String(Files.readAllBytes(this.file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void writeRecord(JSONObject record) {
        File tmp = new File(this.file.getPath() + ".tmp");
        try {
            File parent = this.file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(tmp.toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), this.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            AppLog.warn("Pin", "could not save the PIN record", e);
        }
    }

    public boolean isSet() {
        synchronized (this.lock) {
            JSONObject record = readRecord();
            return record != null && record.optString("hash").length() != 0;
        }
    }

    /** Milliseconds until another try is allowed; 0 when not locked out. */
    public long lockoutMs() {
        synchronized (this.lock) {
            JSONObject record = readRecord();
            if (record == null) {
                return 0L;
            }
            return Math.max(0L, record.optLong("lockUntilMs") - System.currentTimeMillis());
        }
    }

    public PinAttempt check(String pin) {
        synchronized (this.lock) {
            JSONObject record = readRecord();
            if (record == null || record.optString("hash").length() == 0) {
                return PinAttempt.UNSET;
            }
            long now = System.currentTimeMillis();
            if (now < record.optLong("lockUntilMs")) {
                return PinAttempt.LOCKED;
            }
            try {
                byte[] salt = Base64.getDecoder().decode(record.getString("salt"));
                byte[] expected = Base64.getDecoder().decode(record.getString("hash"));
                if (MessageDigest.isEqual(expected, hash(pin, salt, record.getInt("rounds")))) {
                    record.put("fails", 0);
                    record.put("lockUntilMs", 0L);
                    writeRecord(record);
                    return PinAttempt.OK;
                }
                // from the fifth failure on, each one locks for 30 s, doubling up to 5 minutes
                int fails = record.optInt("fails") + 1;
                record.put("fails", fails);
                if (fails >= 5) {
                    record.put("lockUntilMs", now + Math.min(300000L, 30000L << Math.min(4, fails - 5)));
                }
                writeRecord(record);
                AppLog.info("Pin", "wrong PIN entered");
                return PinAttempt.WRONG;
            } catch (JSONException | IllegalArgumentException e) {
                return PinAttempt.WRONG;
            }
        }
    }

    public PinCheck setPin(String pin) {
        if (!PinFormat.isValid(pin)) {
            return PinCheck.BAD_PIN;
        }
        byte[] salt = new byte[16];
        this.random.nextBytes(salt);
        synchronized (this.lock) {
            JSONObject record = readRecord();
            if (record == null) {
                record = new JSONObject();
            }
            try {
                record.put("salt", Base64.getEncoder().encodeToString(salt));
                record.put("hash", Base64.getEncoder().encodeToString(hash(pin, salt, ROUNDS)));
                record.put("rounds", ROUNDS);
                record.put("fails", 0);
                record.put("lockUntilMs", 0L);
            } catch (JSONException e) {
                return PinCheck.BAD_PIN;
            }
            writeRecord(record);
            AppLog.info("Pin", "PIN set");
        }
        return PinCheck.OK;
    }

    public static byte[] hash(String pin, byte[] salt, int rounds) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, rounds, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
