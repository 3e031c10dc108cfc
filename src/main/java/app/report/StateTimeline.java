/*
 * Builds a timeline of labelled time spans for one recording. setState writes the current label's
 * span up to the given time, markInterval overwrites a stretch with a reason label, cutting and
 * restoring overlapping spans, and checkTimeout sets a stopped label after a long frame gap when
 * no state is set. All of them write through addSegment, which merges touching spans with equal
 * labels. coveredUntil marks how far spans have been written and never moves backwards.
 */
package app.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public final class StateTimeline {
   /**
    * End of the written spans; the current state has run from here with no span yet.
    */
   public long coveredUntil;
   public final long startTime;
   public String state;
   public Long lastFrameTime;
   /**
    * Reset to Long.MAX_VALUE on every state change.
    */
   public long lastProbeTime;
   public final ArrayList segments;
   public boolean closed;
   public int count;

   public StateTimeline(long startTime) {
      this.startTime = startTime;
      this.segments = new ArrayList();
      this.state = "waiting for the first frame";
      this.coveredUntil = startTime;
      this.lastProbeTime = Long.MAX_VALUE;
   }

   // Appends a segment, extending the last one when it has the same label and ends where this one starts.
   public final void addSegment(long start, String label, long end) {
      // Empty or backward spans are dropped, which also swallows setState calls dated before
      // coveredUntil.
      if (end <= start) {
         return;
      }
      ArrayList arrayList = this.segments;
      ElapsedSpan elapsedSpan = (ElapsedSpan) e0.m_2.V(arrayList);
      // Example: a last span (0, "driving", 5) plus (5, "driving", 9) becomes (0, "driving", 9); a
      // gap or a different label adds a new span instead.
      if (elapsedSpan != null && r0.h_2.a(elapsedSpan.label, label) && elapsedSpan.endMs == start) {
         elapsedSpan.endMs = end;
         return;
      }

      arrayList.add(new ElapsedSpan(start, label, end));
   }

   public final boolean isAwaitingFirstFrame() {
      String state = this.state;
      return state == null || r0.h_2.a(state, "waiting for the first frame");
   }

   public final void setState(long time, String state) {
      if (r0.h_2.a(state, this.state)) {
         return;
      }
      this.addSegment(this.coveredUntil, this.state, time);
      // A backdated time writes no span and keeps coveredUntil: with coveredUntil 100 and time 80
      // it stays 100 while the label still changes.
      this.coveredUntil = Math.max(time, this.coveredUntil);
      this.state = state;
      this.lastProbeTime = Long.MAX_VALUE;
   }

   // Labels the interval with the given reason; segments overlapping it are cut and the parts after it are put back.
   public final void markInterval(long start, String why, long end) {
      // Times before startTime are clamped; nothing happens when end is not after the clamped
      // start.
      long intervalStart = Math.max(start, this.startTime);
      if (end > intervalStart) {
         long coveredUntil = this.coveredUntil;
         if (end > coveredUntil) {
            // The current state is first written up to end so the cut below sees spans covering
            // the whole interval.
            this.addSegment(coveredUntil, this.state, end);
            this.coveredUntil = end;
         }

         ArrayList laterParts = new ArrayList();

         while (true) {
            ArrayList segments = this.segments;
            // Spans are popped while the last one reaches past intervalStart; a front remainder
            // pushed back ends exactly at intervalStart and so stops the loop.
            if (segments.isEmpty() || ((ElapsedSpan) e0.m_2.U(segments)).endMs <= intervalStart) {
               break;
            }
            ElapsedSpan span = (ElapsedSpan) segments.remove(segments.size() - 1);
            if (span.endMs > end) {
               long partStart = Math.max(span.startMs, end);
               long partEnd = span.endMs;
               String label = span.label;
               laterParts.add(new ElapsedSpan(partStart, label, partEnd));
            }

            long spanStart = span.startMs;
            if (spanStart < intervalStart) {
               String label = span.label;
               segments.add(new ElapsedSpan(spanStart, label, intervalStart));
            }
         }

         // Example: spans (0,A,10),(10,B,20) with markInterval(5,X,15) pop B saving (15,B,20), pop
         // A restoring (0,A,5), and end as (0,A,5),(5,X,15),(15,B,20).
         this.addSegment(intervalStart, why, end);
         Iterator iterator = new e0.b0_2(laterParts).iterator();

         while (true) {
            // The parts were collected latest first, so stepping backwards re-adds them oldest
            // first and keeps the list in time order.
            ListIterator listIterator = ((e0.a0_2) iterator).c;
            if (!listIterator.hasPrevious()) {
               return;
            }

            ElapsedSpan span = (ElapsedSpan) listIterator.previous();
            long spanStart = span.startMs;
            long spanEnd = span.endMs;
            this.addSegment(spanStart, span.label, spanEnd);
         }
      }
   }

   public final void checkTimeout(long now) {
      Long lastFrameTime = this.lastFrameTime;
      if (lastFrameTime != null) {
         long frameTime = lastFrameTime;
         // A gap of exactly 10000 ms does not time out. lastFrameTime is cleared whether or not
         // the state changes, so each frame times out once, and the stopped label is dated at the
         // last frame, not at now.
         if (now - frameTime > 10000L) {
            if (this.state == null) {
               this.setState(frameTime, "the recording stopped");
            }
            this.lastFrameTime = null;
         }
      }
   }
}
