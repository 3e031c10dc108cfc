/*
 * Immutable value holding one event's id, creation time, type, push flag, camera and distance,
 * with field-by-field equality, a hash built the same way and a readable toString.
 */
package app.strike2;

import app.util.Strings;

public final class Event {
    public final long createdAtMs;
    public final String id;
    public final String type;
    public final boolean push;
    public final String camera;
    public final String distance;

    public Event(String id, long createdAtMs, String type, boolean push, String camera, String distance) {
        this.id = id;
        this.createdAtMs = createdAtMs;
        this.type = type;
        this.push = push;
        this.camera = camera;
        this.distance = distance;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another Event can be equal, and since the class is final no subclass instance can
        // take part.
        if (!(obj instanceof Event)) {
            return false;
        }
        Event event = (Event) obj;
        return r0.h_2.a(this.id, event.id) && this.createdAtMs == event.createdAtMs && r0.h_2.a(this.type, event.type) && this.push == event.push && r0.h_2.a(this.camera, event.camera) && r0.h_2.a(this.distance, event.distance);
    }

    @Override
    public final int hashCode() {
        // The hash chains with multiplier 31, starting from id and then folding in createdAtMs,
        // type, push, camera and distance. Id is dereferenced directly, so hashing an Event with a
        // null id throws NullPointerException, while a null type, camera or distance adds 0.
        int a = Strings.hashLong(this.createdAtMs, this.id.hashCode() * 31, 31);
        String str = this.type;
        int c = Strings.hashBoolean(this.push, (a + (str == null ? 0 : str.hashCode())) * 31, 31);
        String str2 = this.camera;
        int hashCode = (c + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.distance;
        return hashCode + (str3 != null ? str3.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Event(id=");
        sb.append(this.id);
        sb.append(", createdAtMs=");
        sb.append(this.createdAtMs);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", push=");
        sb.append(this.push);
        // Camera and distance are appended through Strings.appendFields.
        Strings.appendFields(sb, ", camera=", this.camera, ", distance=", this.distance);
        sb.append(")");
        return sb.toString();
    }
}
