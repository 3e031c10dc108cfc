// Renamed okhttp3.WebSocket, as CarClient calls it.
package app.http;

public interface CallHandle extends okhttp3.WebSocket {
}
