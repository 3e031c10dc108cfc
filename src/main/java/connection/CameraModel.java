// Renamed okhttp3.internal.connection.RealConnection, as the first commit's connection-pool copy reads it:
// the calls carried, the time it went idle, whether it takes new exchanges, and its socket.
package connection;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class CameraModel {
    public final List<Reference<?>> calls = new ArrayList<>();
    public long idleAtNanos = Long.MAX_VALUE;
    public boolean noNewExchanges;
    public Socket socket;
}
