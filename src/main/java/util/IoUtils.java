// Readable name for okhttp3.internal.Util's closeQuietly, as the first commit calls it; hands on to the real class.
package util;

import java.net.Socket;

public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Socket socket) {
        okhttp3.internal.Util.closeQuietly(socket);
    }
}
