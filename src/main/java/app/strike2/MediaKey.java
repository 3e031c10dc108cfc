/*
 * Immutable three-part key of collection, clip and revision with value equality, so it can index
 * maps and sets.
 */
package app.strike2;

import app.text.Joiner;
import app.util.Strings;

public final class MediaKey {
    public final String collection;
    public final String clip;
    public final String revision;

    public MediaKey(String collection, String clip, String revision) {
        this.collection = collection;
        this.clip = clip;
        this.revision = revision;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaKey)) {
            return false;
        }
        MediaKey mediaKey = (MediaKey) obj;
        return r0.h_2.a(this.collection, mediaKey.collection) && r0.h_2.a(this.clip, mediaKey.clip) && r0.h_2.a(this.revision, mediaKey.revision);
    }

    @Override
    public final int hashCode() {
        // Combines collection, then clip, then revision with multiplier 31. Collection and
        // revision are dereferenced directly, so both must be non-null or hashCode throws, while
        // clip goes through Strings.hashString.
        return this.revision.hashCode() + Strings.hashString(this.clip, this.collection.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return Joiner.join(Strings.buildPrefix("MediaKey(collection=", this.collection, ", clip=", this.clip, ", revision="), this.revision, ")");
    }
}
