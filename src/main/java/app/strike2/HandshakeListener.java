// CarClient's listener for one attempt of its media web socket (an okhttp3.WebSocketListener).
package app.strike2;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.ws.ChannelSender;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens to one attempt of CarClient's media socket. Callbacks from an attempt whose generation
 * is no longer current are ignored. Once open, the socket serves clip ranges through a
 * RangeSessionManager, which makes the client ready; a failure or close schedules the next attempt.
 */
public final class HandshakeListener extends WebSocketListener {
  public final CarClient client;

  public final long generation;

  public HandshakeListener(CarClient client, long generation) {
    this.client = client;
    this.generation = generation;
  }

  @Override
  public void onOpen(WebSocket webSocket, Response response) {
    synchronized (client.lock) {
      if (client.closed || client.generation != generation) {
        webSocket.cancel();
        return;
      }
      // A connection that opened resets the backoff to its first step.
      client.retryDelayMs = 1000;
      client.socket = new RangeSessionManager(client.listener, new ChannelSender(webSocket));
    }
  }

  /** Every text message is a range request whose id is the session id; anything else is dropped. */
  @Override
  public void onMessage(WebSocket webSocket, String text) {
    RangeSessionManager socket;
    synchronized (client.lock) {
      if (client.closed || client.generation != generation) return;
      socket = client.socket;
    }
    if (socket == null) return;
    try {
      JSONObject request = new JSONObject(text);
      UUID id = InputPatterns.parseUuid(request.opt("id"));
      if (id == null) return;
      synchronized (socket.lock) {
        if (!socket.closed) socket.handleRequest(id, request);
        // A range of a source that is open already starts sending at once (BooleanProvider 19 starts the others).
        SessionRecord opened = (SessionRecord) socket.sessions.get(id);
        if (opened != null && opened.running && opened.attempts == 0) {
          opened.attempts = 1;
          socket.scheduleDelayedCheck(opened, 0L);
        }
      }
    } catch (JSONException e) {
      // Not JSON: nothing can be answered without an id.
    }
  }

  @Override
  public void onClosing(WebSocket webSocket, int code, String reason) {
    webSocket.close(1000, null);
  }

  @Override
  public void onClosed(WebSocket webSocket, int code, String reason) {
    CarClient.fireRetry(client, generation);
  }

  @Override
  public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    CarClient.fireRetry(client, generation);
  }
}
