/*
 * Holds a timeline's events and the set of seen items, plus two lazily computed values built from
 * this index: time labels in the given time zone and sorted keys. Neither is computed until first
 * requested.
 */
package app.report;

import app.lang.LazyHolder;
import app.storage.DispatchTask;
import app.vehicle.ActionTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.TimeZone;

public final class TimelineIndex {
    public final ArrayList events;

    public final LinkedHashSet seen;

    public final LazyHolder timeLabels;

    public final LazyHolder sortedKeys;

    public TimelineIndex(ArrayList events, LinkedHashSet seen, TimeZone timeZone) {
        this.events = events;
        this.seen = seen;
        this.timeLabels = new LazyHolder(new DispatchTask(this, timeZone, 10));
        this.sortedKeys = new LazyHolder(new ActionTask(22, this));
    }
}
