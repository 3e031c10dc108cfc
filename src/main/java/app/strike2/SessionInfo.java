package app.strike2;

import java.util.UUID;

import app.call.Supplier;

public final class SessionInfo {
  public final UUID uuid;
  public final String peer;
  public final long createdAt;
  public final long stateExpiresAt;
  public final Supplier clock;
  public volatile long startedAtNanos2;
  public Long taggedAtNanos;
  public long lastAtNanos;
  public int tagState;

  /**
   * lastAtNanos starts at createdAt, while startedAtNanos2 is read from the clock here, so the two
   * can differ.
   */
  public SessionInfo(UUID id, String peer, long createdAt, long stateExpiresAt, int tagState) {
    NanoTimeSource clock = NanoTimeSource.CLOCK;
    this.uuid = id;
    this.peer = peer;
    this.createdAt = createdAt;
    this.stateExpiresAt = stateExpiresAt;
    this.clock = clock;
    this.lastAtNanos = createdAt;
    this.tagState = tagState;
    long initial = ((Number) ((NanoTimeSource) this.clock).nanoTime()).longValue();
    this.startedAtNanos2 = initial;
  }
}
