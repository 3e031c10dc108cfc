package app.bridge;

import java.io.IOException;

public final class RecorderOffException extends IOException {
    public RecorderOffException() {
        super("Recorder is off");
    }
}
