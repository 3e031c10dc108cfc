/*
 * Checked IOException subtype that carries only a message, with no cause.
 */
package app.strike2;

import java.io.IOException;

public final class WebRtcException extends IOException {

    public WebRtcException(String message) {
        super(message);
    }
}
