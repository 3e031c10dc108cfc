// A folder listing: the folder entries it uses on a FAT32 card (count) and the matching clips,
// newest first (entries).
package app.listing;

import java.util.List;

public final class ListResult {
    public final int count;
    public final List entries;

    public ListResult(int count, List entries) {
        this.count = count;
        this.entries = entries;
    }
}
