// Function reference for the card watchdog's write check: writes a small probe file in the card's folder, reads it
// back and removes it; answered is false with the reason when the card does not take it.
package app.device2;

import app.storage.CardCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CardCheckFunction extends FunctionReferenceImpl implements Function1 {
    public static final CardCheckFunction CARD_CHECK = new CardCheckFunction(1, CardWatchdog.class, "checkCard", "checkCard(Ljava/io/File;)Lapp/storage/CardCheck;", 1);

    public CardCheckFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object dir) {
        File probe = new File((File) dir, ".strike-probe-" + android.os.Process.myPid());
        byte[] written = new byte[64];
        new SecureRandom().nextBytes(written);
        try {
            try (FileOutputStream out = new FileOutputStream(probe)) {
                out.write(written);
                // The bytes must reach the card, not only the page cache.
                out.getFD().sync();
            }
            byte[] read = Files.readAllBytes(probe.toPath());
            if (!Arrays.equals(read, written)) {
                return new CardCheck(Boolean.FALSE, "the probe file did not read back");
            }
            return new CardCheck(Boolean.TRUE, null);
        } catch (IOException | SecurityException e) {
            return new CardCheck(Boolean.FALSE, e.getMessage());
        } finally {
            probe.delete();
        }
    }
}
