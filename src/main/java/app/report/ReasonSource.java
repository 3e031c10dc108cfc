/*
 * Adapts a list to a keyed-iteration interface: b hands out the list's own iterator, and a turns
 * each element into its key, which is a session's name for kind 0 or a matched line's text for any
 * other kind.
 */
package app.report;

import java.util.Iterator;
import java.util.List;

public final class ReasonSource implements e0.y_2 {
    /**
     * Selects the element type that a casts each element to, so a list holding the other type
     * throws ClassCastException.
     */
    public final int kind;
    public final List items;

    public ReasonSource(List list, int i) {
        this.kind = i;
        this.items = list;
    }

    // Kind 0 keys sessions by their name, any other kind keys matched lines by their text.
    @Override
    public final String a(Object obj) {
        switch (this.kind) {
            case 0:
                return ((TimeSpan) obj).name;
            default:
                String str = ((MatchedLine) obj).text;
                // A line with null text still gets a key, so all such lines fall under one shared
                // label.
                return str == null ? "reason not logged" : str;
        }
    }

    @Override
    public final Iterator b() {
        switch (this.kind) {
            case 0:
                return this.items.iterator();
            default:
                return this.items.iterator();
        }
    }
}
