// A clip's format that the recorder's own MP4 writer cannot take; the clip then goes through
// Android's muxer instead.
package app.storage;

public final class RecorderException extends Exception {
    public final int code;

    public RecorderException(String message, int code) {
        super(message);
        this.code = code;
    }
}
