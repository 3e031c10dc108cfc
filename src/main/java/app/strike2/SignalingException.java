// The Strike Services API rejected the car's credential (HTTP 401).
package app.strike2;

import java.io.IOException;

public final class SignalingException extends IOException {
    public SignalingException(String message) {
        super(message);
    }
}
