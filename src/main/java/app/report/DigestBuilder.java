package app.report;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import kotlin.text.Charsets;

/**
 * SHA-256 over values, each written with its byte length before it, so values can't run
 * together: "ab"+"c" and "a"+"bc" are different, and without the lengths they would hash
 * the same.
 */
public final class DigestBuilder {
    public final MessageDigest digest;
    public final ByteBuffer lengthBuffer;

    public DigestBuilder() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
            lengthBuffer = ByteBuffer.allocate(4);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Length-prefix each value so values can't run together: "ab"+"c" != "a"+"bc". */
    public final void addValue(String value) {
        byte[] bytes = value.getBytes(Charsets.UTF_8);
        ByteBuffer lengthBuffer = this.lengthBuffer;
        ((Buffer) lengthBuffer).clear();
        lengthBuffer.putInt(bytes.length);
        byte[] prefix = lengthBuffer.array();
        MessageDigest digest = this.digest;
        digest.update(prefix);
        digest.update(bytes);
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
