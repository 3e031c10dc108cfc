/*
 * Immutable description of an offered update: current and latest identifiers plus a ready flag.
 * UpdateReplyHandler uses ready to label the dialog button "View update" rather than "Download
 * update". equals compares all three fields, with null strings counted as equal to each other.
 */
package app.ui;

import app.util.Strings;

import kotlin.jvm.internal.Intrinsics;

public final class OfferedUpdate {
    public final String current;
    public final String latest;
    public final boolean ready;

    public OfferedUpdate(String str, String str2, boolean z) {
        this.current = str;
        this.latest = str2;
        this.ready = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfferedUpdate)) {
            return false;
        }
        OfferedUpdate offeredUpdate = (OfferedUpdate) obj;
        if (!Intrinsics.areEqual(this.current, offeredUpdate.current)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latest, offeredUpdate.latest)) {
            return false;
        }
        if (this.ready == offeredUpdate.ready) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // current is dereferenced directly, so hashing needs a non-null current, while latest is
        // combined through Strings.combineHash.
        return Boolean.hashCode(this.ready) + Strings.combineHash(this.latest, this.current.hashCode() * 31, 31);
    }

    public final String toString() {
        // For current "a", latest "b" and ready true this gives OfferedUpdate(current=a, latest=b,
        // ready=true).
        return Strings.startBuilder("OfferedUpdate(current=", this.current, ", latest=", this.latest, ", ready=").append(this.ready).append(")").toString();
    }
}
