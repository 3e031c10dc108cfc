// The card watchdog's recovery state for one card path: since when it fails, the remount backoff and schedule, how
// often it was revived or re-plugged, and when it is next checked.
package app.device2;

public final class LiveChannelState {
    public Long since;
    public long backoffMs;
    public Long remountAt;
    public int reviveCount;
    public boolean hungSeen;
    public int replugCount;
    public long nextReplugAt;
    public Long forceRemountAt;
    public long nextCheckAt;
}
