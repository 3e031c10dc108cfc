/*
 * Formats one report line from either a LogEntry or a map entry, and kind, fixed at construction,
 * picks the layout. Each layout starts with whatever timeFormatter.apply2 returns for the relevant
 * timestamp, so every line depends on that one AdapterInfo. Kind 3 and any kind outside 0 to 2
 * give the same time-and-message line.
 */
package app.report;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EntryFormatter implements Function1 {
    /**
     * Its apply2 result is concatenated as an Object, so that object's toString is what appears in
     * the line.
     */
    public final AdapterInfo timeFormatter;
    public final int kind;

    public EntryFormatter(AdapterInfo adapterInfo, int type) {
        this.kind = type;
        this.timeFormatter = adapterInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                final LogEntry strongLog = (LogEntry) obj;
                Intrinsics.checkNotNullParameter(strongLog, "it");
                final Object time = this.timeFormatter.apply2(strongLog.timestamp);
                // The message first goes through x0.l_2.W with "Strike ", and "was updated" is
                // shortened to "updated" in that result, not in the raw message.
                return time + " " + x0.l_2.W(strongLog.message, "Strike ").replace("was updated", "updated");

            case 1:
                // Kind 1 expects an entry whose key is a name and whose value is a RetryState.
                // With attempts 3 and key "cam" the line reads "3x cam (first A, last B)", where A
                // comes from startedAt and B from deadline.
                final Map.Entry<String, RetryState> entry = (Map.Entry<String, RetryState>) obj;
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                final String key = (String) entry.getKey();
                Intrinsics.checkNotNullExpressionValue(key, "component1(...)");
                final Object value = entry.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "component2(...)");
                final RetryState retryState = (RetryState) value;
                final int attempts = retryState.attempts;
                final Long startedAt = retryState.startedAt;
                final Object time2 = this.timeFormatter.apply2(startedAt);
                final Object time3 = this.timeFormatter.apply2(retryState.deadline);
                return attempts + "x " + key + " (first " + time2 + ", last " + time3 + ")";

            case 2:
                // Kind 2 has no null check on the entry itself and casts its value to LogEntry, so
                // a value of another type throws ClassCastException.
                final Map.Entry<String, Object> entry2 = (Map.Entry<String, Object>) obj;
                Intrinsics.checkNotNullParameter(entry2, "<destruct>");
                final String s = (String) entry2.getKey();
                boolean b = false;
                final Object time4 = this.timeFormatter.apply2(((LogEntry) entry2.getValue()).timestamp);
                // A null key leaves only the time; a key "rear" gives "<time> rear".
                if (s != null) {
                    b = true;
                }
                final StringBuilder sb2 = new StringBuilder();
                sb2.append(time4);
                String string;
                if (b) {
                    string = " " + s;
                }
                else {
                    string = "";
                }
                sb2.append(string);
                return sb2.toString();

            case 3:
                final LogEntry strongLog2 = (LogEntry) obj;
                Intrinsics.checkNotNullParameter(strongLog2, "it");
                final Object time5 = this.timeFormatter.apply2(strongLog2.timestamp);
                return time5 + " " + strongLog2.message;

            default:
                final LogEntry strongLog3 = (LogEntry) obj;
                Intrinsics.checkNotNullParameter(strongLog3, "it");
                final Object time6 = this.timeFormatter.apply2(strongLog3.timestamp);
                return time6 + " " + strongLog3.message;
        }
    }
}
