// The clip at a path is no longer the file the phone was offered (replaced or rewritten since).
package app.bridge;

import java.io.IOException;

public final class ClipIdentityMismatchException extends IOException {
    public ClipIdentityMismatchException() {
        super("The clip changed since it was listed");
    }
}
