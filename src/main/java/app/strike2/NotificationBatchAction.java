/*
 * Holds one list of events and does one of two jobs, chosen by mode. Mode 0 turns the events into
 * a JSON body of the form {"events": [...]}, with two Boolean flags deciding whether camera and
 * distance fields may appear. Any other mode takes a client and a token, checks the token and the
 * whole batch, then sends either one pushed event to the single-event path or the whole list to
 * the batch path. On the batch path it hands a new mode-0 instance over the same list to the
 * client as the body. JSON and I/O exceptions leave unwrapped through sneakyThrow.
 */
package app.strike2;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.call.BooleanSetter;
import app.events.DistanceOptions;
import kotlin.collections.CollectionsKt;
import app.strike.Joiner;
import app.text.Pattern2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationBatchAction implements BooleanSetter {

    /**
     * Selects the job in invoke2: 0 builds the JSON body, and every other value validates and
     * sends.
     */
    public final int mode;

    /**
     * Shared by both modes and stored as given, so the batch send and its mode-0 body builder read
     * the same list.
     */
    public final List<Event> events;

    public NotificationBatchAction(List<Event> list, int mode) {
        this.mode = mode;
        this.events = list;
    }

    /**
     * What the two arguments must be depends on mode: two Booleans for mode 0, otherwise a
     * StrikeServiceClient and a String token. Passing the wrong types fails with a
     * ClassCastException.
     */
    @Override
    public final Object invoke2(Object first, Object second) {
        try {
            switch (this.mode) {
                case 0:
                    // Builds the batch request body; the flags decide whether camera and distance are included.
                    boolean includeCamera = ((Boolean) first).booleanValue();
                    boolean includeDistance = ((Boolean) second).booleanValue();
                    JSONArray eventsArray = new JSONArray();
                    for (Event event : this.events) {
                        // id and push are always written. createdAt becomes an ISO-8601 UTC
                        // instant string; for example, 0 ms gives "1970-01-01T00:00:00Z".
                        JSONObject eventObject = new JSONObject().put("id", event.id).put("createdAt", Instant.ofEpochMilli(event.createdAtMs).toString()).put("push", event.push);
                        String type = event.type;
                        if (type != null) {
                            eventObject.put("type", type);
                        }
                        // A camera field appears only when the flag is set and the event has a
                        // camera. Either one alone leaves it out.
                        if (includeCamera) {
                            String camera = event.camera;
                            if (camera != null) {
                                eventObject.put("camera", camera);
                            }
                        }
                        if (includeDistance) {
                            String distance = event.distance;
                            if (distance != null) {
                                eventObject.put("distance", distance);
                            }
                        }
                        eventsArray.put(eventObject);
                    }
                    JSONObject body = new JSONObject().put("events", eventsArray);
                    Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                    return body;
                default:
                    StrikeServiceClient strikeServiceClient = (StrikeServiceClient) first;
                    String token = (String) second;
                    Intrinsics.checkNotNullParameter(strikeServiceClient, "api");
                    Intrinsics.checkNotNullParameter(token, "token");
                    Pattern2 idPattern = StrikeServiceClient.UUID_PATTERN;
                    List<Event> list = this.events;
                    Intrinsics.checkNotNullParameter(list, "events");
                    // The token is checked before any event, so a bad token fails even for a bad
                    // batch.
                    StrikeServiceClient.validateCredential(token);
                    int size = list.size();
                    // Only sizes 1 to 100 pass. An empty list and a list of 101 both throw.
                    if (1 > size || size >= 101) {
                        throw new IllegalArgumentException("Invalid notification batch");
                    }
                    ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator<Event> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ids.add(iterator.next().id);
                    }
                    // Duplicate ids shrink the set. For ids [a, b, a] the set holds 2 against a
                    // list of 3, so the batch is rejected.
                    if (Joiner.toSet(ids).size() != list.size()) {
                        throw new IllegalArgumentException("Duplicate notification event");
                    }
                    // Only a one-event list whose event has push set takes this path. A single
                    // event without push goes through the batch branch.
                    if (list.size() == 1 && list.get(0).push) {
                        Event event = list.get(0);
                        String id = event.id;
                        long createdAtMs = event.createdAtMs;
                        String type = event.type;
                        String camera = event.camera;
                        String distance = event.distance;
                        StrikeServiceClient.validateCredential(token);
                        if (!idPattern.matches(id)) {
                            throw new IllegalArgumentException("Invalid notification event");
                        }
                        // An unknown type, camera or distance each gives the same "Failed
                        // requirement." message.
                        if (type != null && !NotificationQueue.VALID_TYPES.contains(type)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        if (camera != null && !NotificationQueue.VALID_POSITIONS.contains(camera)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        if (distance != null && !DistanceOptions.VALID_DISTANCES.contains(distance)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // The camera and distance flags come from whether this one event carries
                        // those fields. No createdAtMs range check runs on this path.
                        strikeServiceClient.sendNotifications("/v1/notifications/events", token, camera != null, distance != null, new EventJson(createdAtMs, id, type, camera, distance));
                    } else {
                        for (Event event : list) {
                            if (!idPattern.matches(event.id)) {
                                throw new IllegalArgumentException("Invalid notification event");
                            }
                            String type = event.type;
                            if (type != null && !NotificationQueue.VALID_TYPES.contains(type)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            String camera = event.camera;
                            if (camera != null && !NotificationQueue.VALID_POSITIONS.contains(camera)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            String distance = event.distance;
                            if (distance != null && !DistanceOptions.VALID_DISTANCES.contains(distance)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            long createdAtMs = event.createdAtMs;
                            // Timestamp must be positive and before the year 10000.
                            if (1 > createdAtMs || createdAtMs >= 253402300800000L) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        }
                        // One event with a camera is enough to set the flag for the whole batch.
                        // The same holds for distance below.
                        boolean anyCamera = false;
                        for (Event event : list) {
                            if (event.camera != null) {
                                anyCamera = true;
                                break;
                            }
                        }
                        boolean anyDistance = false;
                        for (Event event : list) {
                            if (event.distance != null) {
                                anyDistance = true;
                                break;
                            }
                        }
                        // The body is not built here. A mode-0 instance over the same list is
                        // passed instead, together with the two flags it expects.
                        strikeServiceClient.sendNotifications("/v1/notifications/events/batch", token, anyCamera, anyDistance, new NotificationBatchAction(list, 0));
                    }
                    // The sending mode returns Unit. Only mode 0 returns a value the caller can
                    // use.
                    return Unit.INSTANCE;
            }
        } catch (JSONException | IOException e) {
            // The caught exception is rethrown unchanged, without a wrapper, so callers see the
            // original JSONException or IOException.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the unchecked cast always
        // succeeds and the real throwable propagates. The return type only lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
