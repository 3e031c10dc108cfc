// ClipLister's cached listing of one folder: every name seen, the pattern used, the sizes of the
// matching names and when the entry was built.
package app.storage;

import java.util.HashSet;
import java.util.Map;

public final class ListingCacheEntry {
    public final HashSet names;
    public final String pattern;
    public final Map sizes;
    public final long createdAt;

    public ListingCacheEntry(HashSet names, String pattern, Map sizes, long createdAt) {
        this.names = names;
        this.pattern = pattern;
        this.sizes = sizes;
        this.createdAt = createdAt;
    }
}
