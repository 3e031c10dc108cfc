package app.device2;

import java.util.HashSet;

/**
 * The cached log of one event clip held by EventDetailsLoader: the notification ids already seen,
 * whether the log is pinned, and how many sends were asked for against how many went out.
 */
public final class EventLog {
    public final HashSet seen = new HashSet();
    public boolean pinned;
    public int sentCount;
    public int syncedCount;
}
