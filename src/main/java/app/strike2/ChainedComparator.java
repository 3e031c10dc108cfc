/*
 * Comparator whose behaviour is picked by mode. Modes 0 and 1 defer to a SortComparator and break
 * its ties on Event ids, mode 2 compares values extracted by a q0.l_2 delegate, and any other mode
 * defers to a SortComparator and breaks ties on the RetryState deadlines of Map entries.
 */
package app.strike2;

import java.util.Comparator;
import java.util.Map;

import app.diagnostics.SortComparator;
import app.report.RetryState;

public final class ChainedComparator implements Comparator {
    /**
     * Selects the branch in compare and so fixes which type delegate must have, since each branch
     * casts it.
     */
    public final int mode;
    public final Object delegate;

    public ChainedComparator(int mode, Object delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object target, Object needle) {
        switch (this.mode) {
            case 0:
                int equalsIgnoreCase = ((SortComparator) this.delegate).compare(target, needle);
                return equalsIgnoreCase == 0 ? g1.d_2.f(((Event) target).id, ((Event) needle).id) : equalsIgnoreCase;
            case 1:
                int equalsIgnoreCase2 = ((SortComparator) this.delegate).compare(target, needle);
                return equalsIgnoreCase2 == 0 ? g1.d_2.f(((Event) target).id, ((Event) needle).id) : equalsIgnoreCase2;
            case 2:
                q0.l_2 changed = (q0.l_2) this.delegate;
                // Needle's value is passed first, swapping the argument order relative to target
                // and needle.
                return g1.d_2.f((Comparable) changed.d(needle), (Comparable) changed.d(target));
            default:
                int equalsIgnoreCase3 = ((SortComparator) this.delegate).compare(target, needle);
                return equalsIgnoreCase3 == 0 ? g1.d_2.f(Long.valueOf(((RetryState) ((Map.Entry) needle).getValue()).deadline), Long.valueOf(((RetryState) ((Map.Entry) target).getValue()).deadline)) : equalsIgnoreCase3;
        }
    }
}
