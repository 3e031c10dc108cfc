/*
 * Formats the events of a time window as one line, and holds text patterns for reading log lines.
 * formatEntries locates the window's first event by binary search over a timestamp-sorted list and
 * collects events up to endMs. When more than maxEntries remain, it orders them with
 * DistanceComparator around eventMs, trims the list and re-sorts it. It then builds the text with
 * an HH:mm:ss format in the given zone and adds a count of the omitted events.
 */
package app.report;

import app.diagnostics.SortComparator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class TimelineFormatter {
   /**
    * A date and time, exactly two spaces, then the message.
    */
   public static final x0.i_2 logLinePattern = new x0.i_2("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}) {2}(.*)$");
   public static final x0.i_2 summaryEventPattern = new x0.i_2("^(?:what the system showed for|Android's view after|Strike started|signal -?\\d)");
   public static final x0.i_2 carStatePattern = new x0.i_2("^car (?:on|off|state unknown)(?:; |$)");
   public static final x0.i_2 bootUptimePattern = new x0.i_2("^starting as uid \\d+, pid \\d+, boot uptime (\\d+)s");
   public static final x0.i_2 bootReasonPattern = new x0.i_2("^the head unit restarted fully \\((?:persist\\.sys\\.boot\\.reason\\.history=)?([a-z_]+(?:,[a-z_]+)?)");
   public static final x0.i_2 sleepEventPattern = new x0.i_2("^(?:the head unit slept|the head unit woke up|the car is putting its cameras to sleep|the car's cameras woke up)");
   public static final x0.i_2 answerEventPattern = new x0.i_2("stopped answering|is back after");
   public static final Set pausedStates = e0.f0_2.g(new String[]{"Waiting for the car's power state", "Confirming that the car switched off", "Paused to protect the battery"});

   public static final String formatEntries(List<? extends TimestampedItem> events, long startMs, long endMs, long eventMs, TimeZone tz, int maxEntries) {
      ArrayList filteredEvents = new ArrayList();
      // Binary search for the first event at or after startMs.
      int high = events.size();
      int index = 0;
      while (index < high) {
         // The addition binds before >>>, and the unsigned shift keeps the midpoint right even if
         // index + high overflows int.
         int middle = index + high >>> 1;
         if (((TimestampedItem) events.get(middle)).timestamp < startMs) {
            index = middle + 1;
            continue;
         }
         high = middle;
      }
      int size = events.size();
      // Events must be sorted by timestamp; both ends of the window are inclusive.
      for (int i = index; i < size; i++) {
         TimestampedItem event = (TimestampedItem) events.get(i);
         if (event.timestamp > endMs) {
            break;
         }
         filteredEvents.add(event);
      }
      // An empty window yields an empty string with no "more" suffix.
      if (filteredEvents.isEmpty()) {
         return "";
      }
      SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
      format.setTimeZone(tz);
      // Too many events: keep the ones closest to eventMs.
      final List entriesToShow = filteredEvents.size() <= maxEntries
              ? filteredEvents
              : e0.m_2.f0(
                      e0.m_2.h0(e0.m_2.f0(filteredEvents, new DistanceComparator(eventMs)), maxEntries),
                      new SortComparator(10));
      String joined = e0.m_2.T(entriesToShow, "; ", null, null, new AdapterInfo(format, 0), 30);
      // Example: 12 events in the window with maxEntries 5 give 5 entries followed by "; 7 more".
      String moreSuffix = filteredEvents.size() > maxEntries ? "; " + (filteredEvents.size() - maxEntries) + " more" : "";
      return joined + moreSuffix;
   }
}
