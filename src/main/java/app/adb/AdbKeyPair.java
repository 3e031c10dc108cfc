// Renamed dadb.AdbKeyPair, as the first commit calls it: the key and the public key blob as fields, and the
// signature padding dadb puts in front of the token.
package app.adb;

import java.lang.reflect.Field;
import java.security.PrivateKey;

public final class AdbKeyPair {
    /** dadb's SIGNATURE_PADDING (PKCS#1 v1.5 padding and the SHA-1 DigestInfo header), which dadb keeps private. */
    public static final byte[] signaturePrefix = signaturePadding();

    public final PrivateKey privateKey;
    public final byte[] publicKeyBytes;

    public AdbKeyPair(PrivateKey privateKey, byte[] publicKeyBytes) {
        this.privateKey = privateKey;
        this.publicKeyBytes = publicKeyBytes;
    }

    private static byte[] signaturePadding() {
        try {
            Field field = dadb.AdbKeyPair.class.getDeclaredField("SIGNATURE_PADDING");
            field.setAccessible(true);
            return ((byte[]) field.get(null)).clone();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
