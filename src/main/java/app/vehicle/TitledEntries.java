package app.vehicle;

import java.util.List;

// A titled section: a heading, a detail line and its entries.
public final class TitledEntries {
    public final String title;
    public final String detail;
    public final List entries;

    /**
     * The arguments are stored as given. None of them is checked for null.
     */
    public TitledEntries(String str, String str2, List list) {
        this.title = str;
        this.detail = str2;
        this.entries = list;
    }
}
