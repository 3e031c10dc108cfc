/*
 * Holds one wake episode's bounds, label, summary, stretches and a pending count. The constructor
 * derives two views once: a total of unlabelled stretch time, and labelled stretches merged where
 * they touch.
 */
package app.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class WakeEpisode {
    public final long endMillis;
    public final String label;
    public final ArrayList mergedStretches;
    public final int pendingRequests;
    public final long startMillis;
    public final String summary;
    public final List stretches;
    public final long totalStretchMillis;

    public WakeEpisode(long j, long j2, String str, ArrayList arrayList, String str2, int i) {
        Intrinsics.checkNotNullParameter(arrayList, "stretches");
        this.startMillis = j;
        this.endMillis = j2;
        this.label = str;
        this.stretches = arrayList;
        this.summary = str2;
        this.pendingRequests = i;
        ArrayList arrayList2 = new ArrayList();
        // Only unlabelled stretches count toward the total; for example, unlabelled spans of 2,000
        // and 3,000 ms give 5,000.
        for (Object obj : arrayList) {
            if (((ElapsedSpan) obj).label == null) {
                arrayList2.add(obj);
            }
        }
        Iterator it = arrayList2.iterator();
        long jDuration = 0;
        while (it.hasNext()) {
            jDuration += ((ElapsedSpan) it.next()).duration();
        }
        this.totalStretchMillis = jDuration;
        // Labelled stretches that touch end to start are joined into one
        ArrayList arrayList3 = new ArrayList();
        Iterator<ElapsedSpan> it2 = this.stretches.iterator();
        while (it2.hasNext()) {
            ElapsedSpan elapsedSpan = it2.next();
            if (elapsedSpan.label != null) {
                // Compares with the last merged span only. Labels are not compared, so touching
                // spans with different labels merge under the first label.
                ElapsedSpan orNull = (ElapsedSpan) e0.m_2.V(arrayList3);
                if (orNull == null || orNull.endMs != elapsedSpan.startMs) {
                    long j3 = elapsedSpan.startMs;
                    long j4 = elapsedSpan.endMs;
                    String str3 = elapsedSpan.label;
                    // A new span is added, so later extending its endMs leaves the input stretches
                    // unchanged; for example, 0–100 and 100–250 become 0–250, while 0–100 and
                    // 101–200 stay apart.
                    arrayList3.add(new ElapsedSpan(j3, str3, j4));
                } else {
                    orNull.endMs = elapsedSpan.endMs;
                }
            }
        }
        this.mergedStretches = arrayList3;
    }

    /**
     * The whole episode's wall span, which can exceed totalStretchMillis because labelled
     * stretches are left out of that sum.
     */
    public final long durationMillis() {
        return this.endMillis - this.startMillis;
    }
}
