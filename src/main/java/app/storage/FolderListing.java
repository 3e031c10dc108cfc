/*
 * A folder's contents as a name check, a counted listing and raw entries, of which FolderPruner
 * reads the listing.
 */
package app.storage;

import app.listing.ListResult;
import java.util.List;

public interface FolderListing {
    boolean containsEntry(String name);
    ListResult listing();
    public List entries();
}
