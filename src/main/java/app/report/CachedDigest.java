/*
 * Computes a hex digest over a list of items, a label, a stamp, a preview flag and a set of held
 * ids, and remembers the last inputs and result. A call with the same inputs returns the stored
 * digest without hashing again. Each item is written into the DigestBuilder through `store`. The
 * method is synchronized, so the cached fields and the digest are always updated together.
 */
package app.report;

import app.call.BooleanSetter;
import app.functions.Intrinsics;
import app.strike.ArrayUtils;
import app.strike.EmptySets;
import app.strike.Joiner;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CachedDigest {
    public final BooleanSetter store;

    /**
     * Starts null, so the first call never matches the cache, because `items` is checked to be
     * non-null.
     */
    public List lastItems;

    public String lastLabel;

    public long lastStamp;

    public boolean lastPreview;

    public Set lastHeldIds;

    public String lastDigest;

    public CachedDigest(BooleanSetter store) {
        this.store = store;
        this.lastHeldIds = EmptySets.EMPTY;
        this.lastDigest = "";
    }

    public final synchronized String computeDigest(List items, String label, long stamp, boolean preview, Set heldIds) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(heldIds, "heldIds");
        // The list is compared by reference while the label and held ids are compared by equality.
        // A new list with the same contents therefore hashes again, and the same list instance
        // counts as unchanged.
        if (this.lastItems == items && Intrinsics.areEqual(this.lastLabel, label) && this.lastStamp == stamp && this.lastPreview == preview && Intrinsics.areEqual(this.lastHeldIds, heldIds)) {
            return this.lastDigest;
        }
        DigestBuilder digestBuilder = new DigestBuilder();
        digestBuilder.addValue(label);
        digestBuilder.addValue(String.valueOf(stamp));
        digestBuilder.addValue(String.valueOf(items.size()));
        Iterator it = items.iterator();
        while (it.hasNext()) {
            this.store.invoke(digestBuilder, it.next());
        }
        if (preview) {
            digestBuilder.addValue("preview");
        }
        // The held ids are sorted so that the order of the set cannot change the digest, and each
        // one must be a String.
        for (Object held : Joiner.sorted(heldIds)) {
            digestBuilder.addValue("held");
            digestBuilder.addValue((String) held);
        }
        byte[] digest = digestBuilder.digest.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        String hex = ArrayUtils.toHex(digest, new ReportMapper(23));
        // The cache is replaced only after a full computation has produced a new digest.
        this.lastDigest = hex;
        this.lastItems = items;
        this.lastLabel = label;
        this.lastStamp = stamp;
        this.lastPreview = preview;
        this.lastHeldIds = heldIds;
        return hex;
    }
}
