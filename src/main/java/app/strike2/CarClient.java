/*
 * Keeps one authenticated websocket connection from a car to a fixed cloud media endpoint and
 * reconnects it with backoff. The constructor checks the car id, token and server origin, builds
 * one GET request with a bearer token, and then starts the first connect. Each attempt is stamped
 * with a generation counter held under lock. connect, fireRetry and close each bump the counter,
 * so a callback or timer tied to an older value finds a mismatch and does nothing. Sockets and
 * calls are detached inside the lock and torn down outside it.
 */
package app.strike2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

import app.bridge.RequestRouter;
import app.strike.EmptyMap;
import app.device2.SurveillanceServer;
import app.dispatch.PageTask;
import app.functions.HeadersBuilder;
import app.http.CallHandle;
import y0.Headers;
import app.http.HttpClient;
import app.http.HttpClientBuilder;
import app.http.HttpUrl;
import app.http.RequestBuilder;
import app.http.UrlHelper;
import app.httputil.DurationUtil;
import app.vehicle.NamedThreadFactory;
import app.websocket.SocketCall;

public final class CarClient implements AutoCloseable {
  public final RequestRouter listener;

  public final Object lock = new Object();

  public final ScheduledExecutorService scheduler =
      Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(14));

  public final HttpClient httpClient;

  public final SurveillanceServer request;

  // All of the below are guarded by lock.
  public long generation;

  public long retryDelayMs = 1000;

  public boolean closed;

  public CallHandle callHandle;

  public RangeSessionManager socket;

  public ScheduledFuture heartbeatTask;

  public ScheduledFuture reconnectTask;

  public CarClient(String carId, String carToken, RequestRouter listener) {
    this.listener = listener;
    HttpClientBuilder builder = new HttpClientBuilder();
    builder.socketFactory((SocketFactory) LazyHolders.primary.getValue());
    TimeUnit unit = TimeUnit.SECONDS;
    builder.connectTimeout(10L, unit);
    builder.readTimeout(15L, unit);
    // The websocket pings every 20 seconds, and redirects are not followed, so requests go only to
    // the URL built here.
    builder.pingIntervalMillis = DurationUtil.checkDuration("interval", 20L, unit);
    builder.followRedirects = false;
    builder.followSslRedirects = false;
    this.httpClient = new HttpClient(builder);
    // Construction fails before any connection unless the id parses as a UUID and the token is
    // exactly 43 URL-safe base64 characters.
    if (InputPatterns.parseUuid(carId) == null) {
      throw new IllegalArgumentException("Invalid car identity");
    }
    Pattern tokenPattern = Pattern.compile("[A-Za-z0-9_-]{43}");
    if (!tokenPattern.matcher(carToken).matches()) {
      throw new IllegalArgumentException("Invalid car credential");
    }
    RequestBuilder urlBuilder = new RequestBuilder();
    String query = null;
    urlBuilder.parse(null, "https://api.nimbus.example");
    HttpUrl server = urlBuilder.build();
    if (!server.isHttps) {
      throw new IllegalArgumentException("Nimbus Cloud requires HTTPS");
    }
    // Only a bare origin is accepted: no credentials, query, fragment or path.
    if (server.username.length() == 0 && server.password.length() == 0) {
      List queryParts = server.queryNamesAndValues;
      if (queryParts != null) {
        StringBuilder queryBuilder = new StringBuilder();
        UrlHelper.appendQuery(queryParts, queryBuilder);
        query = queryBuilder.toString();
      }
      // An encoded path of "/" means a bare origin; any path, query or fragment falls through to
      // the exception below.
      if (query == null && server.fragment == null && server.encodedPath().equals("/")) {
        Map tags = new LinkedHashMap<>();
        HeadersBuilder headersBuilder = new HeadersBuilder(5, (byte) 0);
        RequestBuilder mediaUrlBuilder = server.newBuilder();
        mediaUrlBuilder.path("/v1/media");
        HttpUrl mediaUrl = mediaUrlBuilder.build();
        headersBuilder.set("Authorization", "Bearer ".concat(carToken));
        Headers headers = headersBuilder.build();
        Map requestTags;
        if (tags.isEmpty()) {
          requestTags = EmptyMap.INSTANCE;
        } else {
          requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
        }
        this.request = new SurveillanceServer(mediaUrl, "GET", headers, null, requestTags);
        this.connect();
        return;
      }
    }
    throw new IllegalArgumentException("Invalid Nimbus Cloud address");
  }

  public final void connect() {
    final long tag;
    synchronized (lock) {
      if (closed) return;
      // Claims a new generation, or returns at once if the client is closed.
      tag = ++generation;
    }
    // The call is created outside the lock, and its HandshakeListener is tagged with this
    // generation.
    SocketCall call = httpClient.newCall(request, new HandshakeListener(this, tag));
    synchronized (lock) {
      // If close or a retry ran meanwhile, the generation has moved on, so the new call is
      // cancelled; otherwise it is recorded unless a handle is already held.
      if (!closed && generation == tag) {
        if (callHandle == null) callHandle = call;
      } else {
        call.cancel();
      }
    }
  }

  /**
   * Ignores a stale tag or a closed client, so two failure reports for one attempt schedule only
   * one retry. Bumping the generation invalidates the old attempt's callbacks.
   */
  public static final void fireRetry(CarClient client, long at) {
    RangeSessionManager sock;
    CallHandle call;
    synchronized (client.lock) {
      if (client.closed || client.generation != at) return;
      ++client.generation;
      call = client.callHandle;
      sock = client.socket;
      client.callHandle = null;
      client.socket = null;
      if (client.heartbeatTask != null) client.heartbeatTask.cancel(false);
      if (client.reconnectTask != null) client.reconnectTask.cancel(false);
      // The retry uses the delay before it is doubled, so successive failures wait 1000, 2000,
      // 4000, 8000 and 16000 ms, then 30000 ms from then on.
      client.reconnectTask =
          client.scheduler.schedule(
              new PageTask(16, client), client.retryDelayMs, TimeUnit.MILLISECONDS);
      // Exponential backoff, capped at 30 seconds.
      client.retryDelayMs = Math.min(30000, client.retryDelayMs * 2);
    }
    if (sock != null) sock.close();
    if (call != null) ((SocketCall) call).cancel();
  }

  /**
   * Only the first call has an effect. Setting closed and bumping the generation stop new
   * attempts; then the socket, call, timers, HTTP threads and pooled connections are released.
   */
  @Override
  public final void close() {
    CallHandle call;
    RangeSessionManager sock;
    synchronized (lock) {
      if (closed) return;
      closed = true;
      ++generation;
      if (heartbeatTask != null) heartbeatTask.cancel(false);
      if (reconnectTask != null) reconnectTask.cancel(false);
      call = callHandle;
      sock = socket;
      callHandle = null;
      socket = null;
    }
    if (sock != null) sock.close();
    if (call != null) ((SocketCall) call).cancel();
    scheduler.shutdownNow();
    ((ThreadPoolExecutor) this.httpClient.dispatcher.executorService()).shutdown();
    this.httpClient.connectionPool.evictAll();
  }
}
