/*
 * Predicate that is true for a log entry whose timestamp is at or after the stored cutoff.
 */
package app.report;

import kotlin.jvm.functions.Function1;

public final class EntriesSince implements Function1 {
  public final long since;
  public EntriesSince(long since) {
    this.since = since;
  }

  @Override
  public final Object invoke(Object obj) {
    return ((LogEntry) obj).timestamp >= this.since;
  }
}
