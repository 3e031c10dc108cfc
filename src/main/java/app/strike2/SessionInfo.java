package app.strike2;

import java.util.UUID;

import app.call.Supplier;

public final class SessionInfo {
  public final UUID uuid;
  public final String label;
  public final long createdAt;
  public final long stateExpiresAt;
  public final q0.a_2 clock;
  public volatile long cursor;
  public Long deadline;
  public long lastAtNanos;
  public int tagState;

  /**
   * lastAtNanos starts at createdAt, while cursor is read from the clock here, so the two
   * can differ.
   */
  public SessionInfo(UUID id, String peer, long createdAt, long stateExpiresAt, int tagState) {
    app.report.NanoClock clock = app.report.NanoClock.clock;
    this.uuid = id;
    this.label = peer;
    this.createdAt = createdAt;
    this.stateExpiresAt = stateExpiresAt;
    this.clock = clock;
    this.lastAtNanos = createdAt;
    this.tagState = tagState;
    long initial = ((Number) this.clock.a()).longValue();
    this.cursor = initial;
  }
}
