/*
 * Immutable detail record for an event: score, marks, notification ids, deterrents, a hero camera
 * and two strings. The constructor rejects null marks, notification ids and deterrents and accepts
 * null for the rest. Its id argument is stored in seen and its status argument in distance.
 */
package app.events;

import java.util.List;

import app.camera.CameraSide;

import app.functions.Intrinsics;

public final class EventDetail {
    public final CameraSide heroCamera;
    public final String seen;
    public final float score;
    public final String distance;
    public final List deterrents;
    public final List marks;
    public final List notificationIds;

    public EventDetail(String id, float score, List marks, List notificationIds, String status, CameraSide heroCamera, List deterrents) {
        Intrinsics.checkNotNullParameter(marks, "marks");
        Intrinsics.checkNotNullParameter(notificationIds, "notificationIds");
        Intrinsics.checkNotNullParameter(deterrents, "deterrents");
        this.seen = id;
        this.score = score;
        this.marks = marks;
        this.notificationIds = notificationIds;
        this.distance = status;
        this.heroCamera = heroCamera;
        this.deterrents = deterrents;
    }
}
