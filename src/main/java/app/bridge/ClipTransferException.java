/*
 * A stateless IOException subtype that carries no fields or message of its own.
 */
package app.bridge;

import java.io.IOException;

public final class ClipTransferException extends IOException {
}
