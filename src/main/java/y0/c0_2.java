// Minified name for okhttp3.WebSocket, as the first commit calls it.
package y0;

public interface c0_2 extends okhttp3.WebSocket {
}
