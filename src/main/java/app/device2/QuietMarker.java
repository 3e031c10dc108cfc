// The marker file that pauses Strike's own screen wakes while the card watchdog turns the screen off on purpose; it
// holds the token and an expiry on the elapsed-realtime clock.
package app.device2;

import java.io.File;

public final class QuietMarker {
    public final File markerFile;
    public final String token;

    public QuietMarker(File markerFile, String token) {
        this.markerFile = markerFile;
        this.token = token;
    }
}
