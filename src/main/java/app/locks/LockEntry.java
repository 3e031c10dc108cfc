// The clip retry lock AccessHolder kind 5 hands out: the clip that holds it and when it lapses.
package app.locks;

public final class LockEntry {
    public String owner;
    public long expiresAt;
}
