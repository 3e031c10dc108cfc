// Renamed okhttp3.internal.http2.StreamResetException, as the first commit's Exchange reads it: errorCode is
// the reset's ErrorCode as R8 unboxed it, its ordinal plus one (8 = REFUSED_STREAM, 9 = CANCEL).
package app.http.frames;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode.ordinal() + 1;
    }
}
