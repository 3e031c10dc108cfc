package app.report;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import app.vehicle.RecorderAction;

/** Builds awake episodes and head-unit reboot findings from the log. */
public abstract class PowerLogParser {
  public static final x0.i_2 lastSeenPattern = new x0.i_2("last seen alive at \\S+ \\S+ with the car off since (\\S+ \\S+), (.+?) after it was switched off; this boot started (.+?) later");
  public static final x0.i_2 durationPattern = new x0.i_2("^(?:(\\d+) h ?)?(?:(\\d+) min ?)?(?:(\\d+)s)?$");
  public static final x0.i_2 bootUptimePattern = new x0.i_2("^starting as uid \\d+, pid \\d+, boot uptime (\\d+)s");
  public static final x0.i_2 sleptPattern = new x0.i_2("^the head unit slept for (?:(\\d+)h ?)?(?:(\\d+)m ?)?(?:(\\d+)s)?$");
  public static final x0.i_2 bootReasonPattern = new x0.i_2("sys\\.boot\\.reason=(.+?), persist");

  /**
   * For each daemon start at most two minutes after boot whose next car state is "the car is off",
   * reports how long the head unit stayed awake and what ended it: the next sleep span, the car
   * switching on, the next daemon start, or the end of the log.
   */
  public static final ArrayList buildSleepEpisodes(ArrayList records, ArrayList wakeSpans) {
    ArrayList episodes = new ArrayList();
    int index = 0;
    for (Object next : records) {
      // Incremented before use, so index points at the entry after the current one.
      index = index + 1;
      LogEntry record = (LogEntry) next;
      Long uptime = daemonUptimeMillis(record);
      long bootAt = record.timestamp;
      // Only daemon starts within 120000 ms (two minutes) of boot count. A non-daemon entry gives
      // null and is skipped.
      if (uptime == null || uptime > 120000) continue;
      // The first "the car is ..." entry among the later entries.
      var laterEntries = new w0.v_2(new e0.l_2(1, t.m2.q(index, records.size())), new EntryLookup(records, 0));
      var candidates = new w0.g_2(new w0.k_2(laterEntries, new RecorderAction(24, record), 2));
      LogEntry carState = null;
      while (candidates.hasNext()) {
        LogEntry candidate = (LogEntry) candidates.next();
        if (Intrinsics.areEqual(candidate.tag, "ACC") && x0.t_2.B(candidate.message, "the car is ", false)) { carState = candidate; break; }
      }
      // No later car-state entry gives null here, and that start is skipped just like one whose
      // state is not exactly "the car is off".
      if (!Intrinsics.areEqual(carState != null ? carState.message : null, "the car is off")) continue;
      TimeSpan2 wakeSpan = null;
      // Takes the first span in list order that starts at or after this boot, not necessarily the
      // earliest one.
      for (Object span : wakeSpans) { if (((TimeSpan2) span).startMs >= bootAt) { wakeSpan = (TimeSpan2) span; break; } }
      var wakeCursor = wakeSpan;
      long awakeEnd = bootAt;
      String followedBy = "still awake when the log ends";
      // The scan starts at the entry after the daemon start.
      int cursor = index;
      look:
      while (cursor < records.size()) {
        LogEntry item = (LogEntry) records.get(cursor);
        cursor = cursor + 1;
        // An entry at or past the sleep span's end closes the episode at the span start. The max
        // keeps a later entry time if entries were logged inside the span.
        if (wakeCursor != null && item.timestamp >= wakeCursor.endMs) { followedBy = "then asleep"; awakeEnd = Math.max(awakeEnd, wakeCursor.startMs); break; }
        String itemTag = item.tag;
        long itemAt = item.timestamp;
        if (Intrinsics.areEqual(itemTag, "ACC") && Intrinsics.areEqual(item.message, "the car switched on")) { followedBy = "until the car switched on"; awakeEnd = itemAt; break; }
        Long itemUptime = daemonUptimeMillis(item);
        if (itemUptime != null) {
          // Boot time is derived from the entry time minus the uptime. An entry at 10:05:00
          // reporting 300 s gives a boot at 10:00:00.
          long itemBootAt = itemAt - itemUptime;
          String itemReason = bootReasonAt(records, itemBootAt, itemAt + 120000);
          // A boot at or before this episode's boot means the device never rebooted, so only the
          // daemon restarted. A reason containing "reboot" counts as a reboot; any other ending
          // counts as going off.
          followedBy = itemBootAt <= bootAt ? "then Strike restarted" : itemReason != null && x0.t_2.B(itemReason, "reboot", false) ? "then the head unit rebooted (" + itemReason + ")" : "then the head unit went off" + (itemReason != null ? " (" + itemReason + ")" : "");
          break look;
        }
        // Every ordinary entry pushes the end forward, so an episode that reaches the end of the
        // log ends at the last entry's time.
        awakeEnd = itemAt;
      }
      // If nothing follows the daemon start, the duration is 0.
      episodes.add(new AwakeSpan(bootAt, followedBy, awakeEnd - bootAt));
    }
    return episodes;
  }

  /** The first boot reason logged between the two timestamps, inclusive. */
  public static final String bootReasonAt(ArrayList records, long from, long to) {
    String found = null;
    for (Object next : records) {
      LogEntry record = (LogEntry) next;
      // Takes group 1, the text between "sys.boot.reason=" and ", persist". Only the first match
      // in list order is kept.
      if (from <= record.timestamp && record.timestamp <= to) { var hit = bootReasonPattern.b(record.message); if (hit != null) { found = (String) ((List) hit.a()).get(1); } }
      if (found != null) break;
    }
    var reason = found;
    return reason;
  }

  /** Milliseconds since the device booted, read from the daemon's "starting as uid" line. */
  public static final Long daemonUptimeMillis(LogEntry record) {
    if (Intrinsics.areEqual(record.tag, "Daemon")) {
      var match = bootUptimePattern.b(record.message);
      var seconds = match != null ? (String) ((List) match.a()).get(1) : null;
      Long parsed1 = seconds != null ? x0.s_2.t(seconds) : null;
      // Seconds become milliseconds: "boot uptime 95s" gives 95000.
      if (parsed1 != null) return parsed1 * 1000;
    }
    return null;
  }

  /** How long after switch-off each sighting was, as milliseconds, sorted. */
  public static final List sortedDurations(List lines) {
    ArrayList values = new ArrayList();
    for (Object next : lines) {
      MatchedLine line = (MatchedLine) next;
      // Group 2 is the time from switch-off to the sighting. Text that does not parse is dropped.
      var text = (String) ((List) line.match.a()).get(2);
      Long value = PowerLogParser.parseUptimeMillis(text);
      if (value != null) values.add(value);
    }
    return e0.m_2.e0(values);
  }

  /** Lists at most ten of the entries under the title, or says there are none. */
  public static final String describeEntries(String title, ArrayList entries) {
    if (entries.isEmpty()) return "none in the log";
    var limited = entries.size() > 10;
    // The header comes first, then up to ten entries, all joined with newlines.
    return e0.m_2.T(e0.m_2.a0(g1.d_2.k(title + (limited ? "; the last 10:" : ":")), e0.m_2.i0(entries, 10)), "\n", null, null, null, 62);
  }

  /**
   * Each "Seen by the recorder:" entry that matches the last-seen line, with the boot reason
   * logged within a minute after it.
   */
  public static final ArrayList findRecorderSightings(ArrayList entries) {
    ArrayList hits = new ArrayList();
    for (Object next : entries) {
      LogEntry record = (LogEntry) next;
      MatchedLine built = null;
      if (x0.t_2.B(record.message, "Seen by the recorder:", false)) {
        var match = lastSeenPattern.b(record.message);
        // The reason is searched from the sighting time up to 60000 ms (one minute) later.
        if (match != null) { long stamp = record.timestamp; built = new MatchedLine(match, bootReasonAt(entries, stamp, stamp + 60000)); }
      }
      var sighting = built;
      if (sighting != null) hits.add(sighting);
    }
    return hits;
  }

  public static final String joinCounts(List lines) {
    return e0.m_2.T(g1.m_2.i(new ReasonSource(lines, 1)).entrySet(), ", ", null, null, new ReportMapper(8), 30);
  }

  /** One duration when the first and last are equal, else first to last with the middle value as median. */
  public static final String formatSwitchOffRange(List values) {
    // The list is read as sorted, so its first and last values are the range ends.
    if (((Number) e0.m_2.O(values)).longValue() == ((Number) e0.m_2.U(values)).longValue()) return e0.z_2.z(((Number) e0.m_2.O(values)).longValue()) + " after switch-off";
    // With an even count this picks the upper middle value: for four values it uses index 2.
    return e0.z_2.z(((Number) e0.m_2.O(values)).longValue()) + " to " + e0.z_2.z(((Number) e0.m_2.U(values)).longValue()) + " after switch-off, median " + e0.z_2.z(((Number) values.get(values.size() / 2)).longValue());
  }

  /**
   * Sleep spans read from the daemon's "the head unit slept for" lines. The entry's timestamp is
   * taken as the end of the span and the duration counts back from it.
   */
  public static final ArrayList parseSwitchOffWindows(ArrayList entries) {
    ArrayList windows = new ArrayList();
    for (Object next : entries) {
      LogEntry entry = (LogEntry) next;
      var match = Intrinsics.areEqual(entry.tag, "Daemon") ? sleptPattern.d(entry.message) : null;
      TimeSpan2 window = null;
      if (match != null) {
        Long hours = x0.s_2.t((String) ((List) match.a()).get(1));
        Long minutes = x0.s_2.t((String) ((List) match.a()).get(2));
        Long seconds = x0.s_2.t((String) ((List) match.a()).get(3));
        // Missing groups count as zero. "2h 5m 3s" gives (7200 + 300 + 3) * 1000 = 7503000.
        long total = ((hours != null ? hours : 0) * 3600 + (minutes != null ? minutes : 0) * 60 + (seconds != null ? seconds : 0)) * 1000;
        // The entry time is the end of the span, so the start lies that many milliseconds earlier.
        window = new TimeSpan2(entry.timestamp - total, entry.timestamp);
      }
      if (window != null) windows.add(window);
    }
    return windows;
  }

  public static final Long parseUptimeMillis(String text) {
    var match = durationPattern.d(x0.l_2.n0(text).toString());
    // Every part of the pattern is optional, so empty text also matches. This test on the raw text
    // decides whether that match is kept.
    if (match != null) match = !x0.l_2.N(text) ? match : null;
    if (match != null) {
      Long hours = x0.s_2.t((String) ((List) match.a()).get(1));
      Long minutes = x0.s_2.t((String) ((List) match.a()).get(2));
      Long seconds = x0.s_2.t((String) ((List) match.a()).get(3));
      // Units here are "h", "min" and "s": "1 h 5 min" gives 3900000.
      return ((hours != null ? hours : 0) * 3600 + (minutes != null ? minutes : 0) * 60 + (seconds != null ? seconds : 0)) * 1000;
    }
    return null;
  }
}
