/*
 * Maps an Integer index to the LogEntry at that position in the shared entries list, the same way
 * for every kind. An index out of range makes ArrayList.get throw.
 */
package app.report;

import app.call.Mapper;
import java.util.ArrayList;

public final class EntryLookup implements Mapper {
    public final int kind;
    public final ArrayList entries;

    public EntryLookup(ArrayList arrayList, int i) {
        this.kind = i;
        this.entries = arrayList;
    }

    @Override // app.call.Mapper
    public final Object apply2(Object obj) {
        switch (this.kind) {
            case 0:
                return (LogEntry) this.entries.get(((Integer) obj).intValue());
            default:
                return (LogEntry) this.entries.get(((Integer) obj).intValue());
        }
    }
}
