package app.strike2;

import app.bridge.ClipCache;
import app.bridge.HttpUtils;
import app.bridge.RequestRouter;
import app.bridge.TimedToken;
import app.vehicle.BooleanProvider;
import app.vehicle.CallRunnable;
import y0.c0_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves byte ranges of clips over one socket, with at most 8 open sessions, each keyed by its
 * request id. Sessions for the same clip share one RequestState, and its retryCount counts how
 * many sessions use it.
 */
public final class RangeSessionManager implements AutoCloseable {
   public final c0_2 socket;
   public final RequestRouter context;
   public final Object lock;
   public boolean closed;
   public final LinkedHashMap sessions;
   public final HashMap sources;
   public long pendingBytes;
   
   public RangeSessionManager(RequestRouter context, c0_2 socket) {
      this.context = context;
      this.socket = socket;
      this.lock = new Object();
      this.sessions = new LinkedHashMap();
      this.sources = new HashMap();
   }
   
   public final void handleRequest(UUID id, JSONObject request) throws JSONException {
      Object collectionValue = request.opt("collection");
      String collection;
      if (collectionValue instanceof String) {
         collection = (String)collectionValue;
      } else {
         collection = null;
      }
      Object clipValue = request.opt("clip");
      String clip;
      if (clipValue instanceof String) {
         clip = (String)clipValue;
      } else {
         clip = null;
      }
      Object revisionValue = request.opt("revision");
      String revision;
      if (revisionValue instanceof String) {
         revision = (String)revisionValue;
      } else {
         revision = null;
      }
      Object methodValue = request.opt("method");
      String method;
      if (methodValue instanceof String) {
         method = (String)methodValue;
      } else {
         method = null;
      }
      String range = null;
      if (!request.isNull("range")) {
         Object rangeValue = request.opt("range");
         if (rangeValue instanceof String) {
            range = (String)rangeValue;
         }
      }

      // The request must have exactly 8 keys and a canonical phoneId. The "range" key must be
      // present and either null or a string of at most 128 characters. ID_PATTERN allows dots, so
      // ".." is rejected separately, and "bytes=-" is rejected because it names no bytes.
      if (request.length() == 8 && InputPatterns.parseUuid(request.opt("phoneId")) != null && e0.m_2.K(
         e0.f0_2.g(new String[]{"recording", "surveillance"}), collection)
         && clip != null
         && InputPatterns.ID_PATTERN.e(clip)
         && !x0.l_2.D(clip, "..", false)
         && revision != null
         && InputPatterns.HASH_PATTERN.e(revision)
         && e0.m_2.K(e0.f0_2.g(new String[]{"GET", "HEAD"}), method)
         && request.has("range")
         && (request.isNull("range")
            || range != null && range.length() <= 128 && InputPatterns.RANGE_PATTERN.e(range) && !range.equals("bytes=-"))) {
         // sendError also removes the session already registered under this id, so a repeated id
         // ends both requests.
         if (this.sessions.containsKey(id)) {
            this.sendError(id, "invalid", (Long)null);
            return;
         }

         if (this.sessions.size() >= 8) {
            this.sendError(id, "busy", (Long)null);
            return;
         }

         // Sessions for the same collection, clip and revision share one source, which is loaded
         // only once.
         MediaKey key = new MediaKey(collection, clip, revision);
         RequestState state = (RequestState)this.sources.get(key);
         boolean created;
         if (state == null) {
            created = true;
            state = new RequestState(key, new ClipCache(this.context.clipIndex, this.context.statusProvider, this.context.libraryProvider));
            this.sources.put(key, state);
         } else {
            created = false;
         }

         SessionRecord session = new SessionRecord(id, state, method, range);
         this.sessions.put(id, session);
         // Counts sessions per source; removeSession closes the client when the count falls back
         // to zero.
         state.retryCount++;
         // Sessions that are still waiting for the source to load get a SignalTask after 45
         // seconds.
         session.keepAliveFuture = ThreadPools.scheduler.schedule(new SignalTask(this, session, 0), 45L, TimeUnit.SECONDS);
         if (created) {
            BooleanProvider load = new BooleanProvider(this, state, 19);
            BooleanProvider reject = new BooleanProvider(this, id, 20);

            try {
               ThreadPools.workerPool.execute(new CallRunnable(load, 4));
            } catch (RejectedExecutionException e) {
               reject.invoke();
            }
         } else if (state.payload != null) {
            this.openRange(session);
         }

         return;
      }

      this.sendError(id, "invalid", (Long)null);
   }
   
   /**
    * Sends "opened" with the total, start and length, for example total 1000 and "bytes=100-199"
    * give start 100, length 100 and status 206. Without a range the result is start 0, length 1000
    * and status 200.
    */
   public final void openRange(SessionRecord session) throws JSONException {
      UUID key = session.uuid;
      UUID id = session.uuid;
      String rangeHeader = session.peerName;
      // A removed or replaced session with the same id is ignored.
      if (this.sessions.get(key) != session) {
         return;
      } else {
         TimedToken payload = session.owner.payload;
         if (payload != null) {
            long total = payload.timestampMs;
            u0.d_2 range = HttpUtils.parseByteRange(total, rangeHeader);
            // A range that is present but can't be satisfied for this total gets a "range" error
            // that carries the total.
            if (rangeHeader != null && range == null) {
               this.sendError(id, "range", total);
            } else {
               session.firstSeenTime = total;
               long start;
               if (range != null) {
                  start = range.b;
               } else {
                  start = 0L;
               }

               session.lastSeenTime = start;
               long length;
               if (range != null) {
                  length = range.c - range.b + 1L;
               } else {
                  length = total;
               }

               session.retryDelay = length;
               session.timeoutMillis = start;
               session.running = true;
               session.createdAt = System.nanoTime();
               JSONObject message = new JSONObject()
                  .put("type", "opened")
                  .put("id", id.toString())
                  .put("total", session.firstSeenTime)
                  .put("start", session.lastSeenTime)
                  .put("length", session.retryDelay)
                  .put("status", range == null ? 200 : 206);
               this.sendJson(message);
               // HEAD requests and empty ranges have no body, so they end right after "opened".
               if (r0.h_2.a(session.peerId, "HEAD") || session.retryDelay == 0L) {
                  this.finishSession(session);
               }
            }
         }
      }
   }
   
   public final void finishSession(SessionRecord session) throws JSONException {
      JSONObject message = new JSONObject().put("type", "end").put("id", session.uuid.toString());
      this.sendJson(message);
      this.removeSession(session);
   }
   
   public final void scheduleDelayedCheck(SessionRecord session, long delayMillis) {
      // Nothing is scheduled after close, for a stale session, while a check is already pending,
      // or when attempts is zero.
      if (this.closed || this.sessions.get(session.uuid) != session || session.closedFlag || session.attempts == 0) {
         return;
      }

      // Set before scheduling, so a second call while it is set does nothing.
      session.closedFlag = true;
      session.timeoutFuture = ThreadPools.scheduler.schedule(new SignalTask(this, session, 1), delayMillis, TimeUnit.MILLISECONDS);
   }
   
   public final void scheduleTimeout(SessionRecord session) {
      synchronized (this.lock) {
         if (this.closed || this.sessions.get(session.uuid) != session) {
            return;
         }

         // Sessions get 45 seconds in total from their opening.
         long remaining = 45000000000L - (System.nanoTime() - session.createdAt);
         // createdAt is set in openRange, so a session opened 30 s ago gets another 15 s. Once the
         // budget is used up it fails as unavailable.
         if (remaining <= 0L) {
            this.sendError(session.uuid, "unavailable", (Long)null);
         } else {
            session.keepAliveFuture = ThreadPools.scheduler.schedule(new SignalTask(this, session, 2), remaining, TimeUnit.NANOSECONDS);
         }
      }
   }
   
   public final void failSessions(RequestState state) {
      // The matches are collected first because sendError removes entries from sessions, which
      // would break iteration over the live map.
      ArrayList matching = new ArrayList<>();
      for (Object value : this.sessions.values()) {
         if (((SessionRecord)value).owner == state) {
            matching.add(value);
         }
      }

      int size = matching.size();
      int index = 0;
      while (index < size) {
         Object value = matching.get(index);
         index++;
         this.sendError(((SessionRecord)value).uuid, "unavailable", (Long)null);
      }
   }
   
   /**
    * Sends the error, then removes the session if it is still registered. total is added only for
    * "range" errors.
    */
   public final void sendError(UUID id, String error, Long total) {
      try {
         JSONObject message = new JSONObject().put("type", "error").put("id", id.toString()).put("error", error);
         if (total != null) {
            message.put("total", total.longValue());
         }

         this.sendJson(message);
         SessionRecord session = (SessionRecord)this.sessions.get(id);
         if (session != null) {
            this.removeSession(session);
         }
      } catch (Throwable e) {
         // Rethrows JSONException and any other failure without wrapping it.
         throw sneakyThrow(e);
      }
   }
   
   public final void removeSession(SessionRecord session) {
      UUID id = session.uuid;
      RequestState state = session.owner;
      // Removing by id only counts when it is this exact record, so a stale record can't end a
      // newer session.
      if (this.sessions.remove(id) != session) {
         return;
      } else {
         Future future = session.timeoutFuture;
         if (future != null) {
            future.cancel(false);
         }

         future = session.keepAliveFuture;
         if (future != null) {
            future.cancel(false);
         }

         // Post-decrement: a previous count of 1 means this was the last session using the source.
         // The two-argument remove keeps a newer source for the same key.
         int previousCount = state.retryCount--;
         if (previousCount == 1) {
            this.sources.remove(state.key, state);
            state.client.close();
         }
      }
   }
   
   @Override
   public final void close() {
      // Idempotent. It cancels all timers without interrupting running tasks and closes every
      // source client.
      synchronized (this.lock) {
         if (this.closed) {
            return;
         }

         this.closed = true;
         for (Object value : this.sessions.values()) {
            SessionRecord session = (SessionRecord)value;
            Future future = session.timeoutFuture;
            if (future != null) {
               future.cancel(false);
            }

            future = session.keepAliveFuture;
            if (future != null) {
               future.cancel(false);
            }
         }

         this.sessions.clear();

         for (Object value : this.sources.values()) {
            ((RequestState)value).client.close();
         }

         this.sources.clear();
      }
   }
   
   public final void sendJson(JSONObject message) {
      String text = message.toString();
      l1.f_2 webSocket = (l1.f_2)this.socket;
      long queued;
      // The socket's queued byte count is read under the socket's own monitor.
      synchronized (webSocket) {
         queued = webSocket.queueSize();
      }

      long pending = queued + this.pendingBytes;
      byte[] bytes = text.getBytes(x0.a_2.a);
      // The connection is dropped once the outgoing queue would pass 512 KiB.
      if (pending + bytes.length <= 524288L) {
         if (webSocket.h(1, e.f_2.q(text))) {
            return;
         }
      }

      // If the limit is exceeded or the send is refused, the whole manager is closed and all
      // sessions are dropped.
      this.close();
      webSocket.a();
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
