/*
 * A stateless IOException subtype that callers can catch apart from other I/O errors.
 */
package app.bridge;

import java.io.IOException;

public final class ClipSlotException extends IOException {
}
