package app.bridge;

import java.io.IOException;

public final class BadRequestException extends IOException {
    public BadRequestException(String str) {
        super(str);
    }
}
