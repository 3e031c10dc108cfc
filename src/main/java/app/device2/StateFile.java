/*
 * Persists a WatchState as one line of space-separated values tagged with an owner. The
 * constructor restores the state and saveState rewrites it. A restore succeeds only when the file
 * holds exactly nine parts and the first one matches this owner. Any mismatch, bad value or read
 * error leaves state null. The state field is volatile and replaced as a whole, and saveState
 * writes whatever state it references at that moment.
 */
package app.device2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.device.ProcessCpuSampler;
import app.device.Snapshot;
import app.dispatch.RouteDispatcher;
import app.vehicle.DispatchTask;

public final class StateFile {
    public final File file;
    public final String owner;
    public final q0.a_2 reader;
    public final q0.r_2 dispatcher;
    public final q0.l_2 mapper;
    public volatile WatchState state;
    public Snapshot snapshot;
    /**
     * Wall-clock time passed to the latest saveState call that had both a state and an owner; it
     * is set even if the write then fails.
     */
    public long lastWrittenAtMs;

    public StateFile(File file, String owner, RouteDispatcher dispatcher) {
        DispatchTask dispatchTask = new DispatchTask(0, new ProcessCpuSampler(), ProcessCpuSampler.class, "reading", "reading()Lcom/brarobex/core/LoadReading;", 0, 0, 17);
        DaemonAction daemonAction = new DaemonAction(24);
        this.file = file;
        this.owner = owner;
        this.reader = dispatchTask;
        this.dispatcher = dispatcher;
        this.mapper = daemonAction;
        WatchState watchState = null;
        try {
            File readable = file;
            // A missing path or a directory skips reading and leaves state null.
            if (!readable.isFile()) {
                readable = null;
            }
            List parts = null;
            if (readable != null) {
                String text = x0.l_2.n0(n0.c_2.v(readable, x0.a_2.a)).toString();
                parts = x0.l_2.b0(text, new char[]{' '}, 0, 6);
            }
            // Saved line: owner followed by eight numbers
            if (parts != null && parts.size() == 9 && owner != null && r0.h_2.a(parts.get(0), owner)) {
                Iterable numbers = e0.m_2.M(parts);
                ArrayList parsed = new ArrayList(e0.o_2.C(numbers));
                Iterator iterator = numbers.iterator();
                while (iterator.hasNext()) {
                    String it = (String) iterator.next();
                    parsed.add(x0.s_2.t(it));
                }
                // Every value must parse; a single null discards the whole line rather than
                // restoring a partial state.
                boolean allParsed = true;
                for (Object element : parsed) {
                    if (((Long) element) == null) {
                        allParsed = false;
                        break;
                    }
                }
                if (allParsed) {
                    ArrayList values = new ArrayList(e0.o_2.C(parsed));
                    for (Object element : parsed) {
                        values.add((Long) element);
                    }
                    // Positions follow saveState's order: startedAtMs, tickAtMs, recordedMs, gap,
                    // longestGapMs, wanted flag, reopens, restarts.
                    long startedAtMs = ((Number) values.get(0)).longValue();
                    long tickAtMs = ((Number) values.get(1)).longValue();
                    long recordedMs = ((Number) values.get(2)).longValue();
                    Long gapFromMs;
                    // A gap start is restored only when the wanted flag is 1. In that case a
                    // negative stored gap, which saveState writes for null, falls back to
                    // tickAtMs. Example: wanted 1, gap -1 and tick 5000 give gapFromMs 5000.
                    if (((Number) values.get(5)).longValue() == 1) {
                        Long storedGap = (Long) values.get(3);
                        if (storedGap.longValue() < 0) {
                            storedGap = null;
                        }
                        gapFromMs = storedGap != null ? storedGap : Long.valueOf(((Number) values.get(1)).longValue());
                    } else {
                        gapFromMs = null;
                    }
                    long longestGapMs = ((Number) values.get(4)).longValue();
                    boolean wanted = ((Number) values.get(5)).longValue() == 1;
                    int reopens = (int) ((Number) values.get(6)).longValue();
                    // Restarts is loaded plus one, so each successful restore counts as a restart:
                    // a stored 2 comes back as 3.
                    watchState = new WatchState(startedAtMs, tickAtMs, recordedMs, gapFromMs, longestGapMs, wanted, reopens, ((int) ((Number) values.get(7)).longValue()) + 1);
                }
            }
        } catch (IOException e) {
        }
        this.state = watchState;
    }

    /**
     * Writes nothing when there is no state or no owner. Otherwise it overwrites the file with the
     * owner and the eight values, in the order the constructor reads them.
     */
    public final void saveState(long now) {
        WatchState st = this.state;
        String owner = this.owner;
        if (st != null) {
            if (owner == null) {
                return;
            }
            this.lastWrittenAtMs = now;
            try {
                // A null gapFromMs is written as -1, which reloads as null only when wanted is 0.
                n0.c_2.x(this.file, e0.m_2.T(e0.n_2.w(owner, Long.valueOf(st.startedAtMs), Long.valueOf(st.tickAtMs), Long.valueOf(st.recordedMs), Long.valueOf(st.gapFromMs != null ? st.gapFromMs.longValue() : -1L), Long.valueOf(st.longestGapMs), Integer.valueOf(st.wanted ? 1 : 0), Integer.valueOf(st.reopens), Integer.valueOf(st.restarts)), " ", null, null, null, 62));
            } catch (IOException e) {
            }
        }
    }
}
