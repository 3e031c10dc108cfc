/*
 * Holds one probe's items, a success flag and a set of names, all fixed at construction.
 */
package app.report;

import java.util.List;
import java.util.Set;

public final class ProbeResult {
    public final List items;
    public final boolean ok;
    public final Set names;

    public ProbeResult(List items, boolean ok, Set names) {
        this.items = items;
        this.ok = ok;
        this.names = names;
    }
}
