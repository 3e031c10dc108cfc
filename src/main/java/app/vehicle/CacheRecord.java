/*
 * Mutable holder for a cached text tagged with a version, a boot id, a timestamp and an expiry.
 */
package app.vehicle;

public final class CacheRecord {
    public int version;
    public String bootId;
    public Long timestamp;
    public Long expiresAt;
    public String text;
}
