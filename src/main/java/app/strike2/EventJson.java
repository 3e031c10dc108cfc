package app.strike2;

import java.time.Instant;

import org.json.JSONObject;

import app.call.BooleanSetter;

/*
 * Builds the JSON for one event; the camera and the distance are added only
 * when asked for.
 */
public final class EventJson implements BooleanSetter {

    public final String eventId;
    public final String eventType;
    public final long createdAtMillis;
    public final String cameraName;
    public final String distanceText;

    public EventJson(long createdAtMillis, String eventId, String eventType, String cameraName, String distanceText) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.createdAtMillis = createdAtMillis;
        this.cameraName = cameraName;
        this.distanceText = distanceText;
    }

    @Override
    public final Object invoke2(Object attach, Object distance) {
        try {
            final JSONObject j = new JSONObject().put("id", eventId);
            String type = eventType;
            if (type != null) j.put("type", type);
            // Only times before the year 10000, so the ISO text keeps a four-digit year.
            if (createdAtMillis >= 1L
                && createdAtMillis < 253402300800000L
            ) {
                j.put("createdAt", Instant.ofEpochMilli(createdAtMillis).toString());
            }
            // Both flags are unboxed, so a null flag throws here and is rethrown unchanged.
            if ((boolean) attach) {
                j.put("camera", cameraName);
            }
            if ((boolean) distance) {
                j.put("distance", distanceText);
            }

            return j;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping it. The return type lets callers
     * write "throw rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
