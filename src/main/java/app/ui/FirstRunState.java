/*
 * Immutable pair of first-run flags, one saying the guide is due and one saying fresh defaults are
 * due; equality and hashing use both flags.
 */
package app.ui;

public final class FirstRunState {
    public final boolean guideDue;
    public final boolean freshDefaultsDue;

    public FirstRunState(boolean z, boolean z2) {
        this.guideDue = z;
        this.freshDefaultsDue = z2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FirstRunState)) {
            return false;
        }
        FirstRunState firstRunState = (FirstRunState) obj;
        if (this.guideDue != firstRunState.guideDue) {
            return false;
        }
        if (this.freshDefaultsDue == firstRunState.freshDefaultsDue) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // With guideDue true and freshDefaultsDue false, the hash is 1237 + 1231 × 31 = 39398, so
        // swapping the two flags gives a different hash.
        return Boolean.hashCode(this.freshDefaultsDue) + (Boolean.hashCode(this.guideDue) * 31);
    }

    public final String toString() {
        return "FirstRun(guideDue=" + this.guideDue + ", freshDefaultsDue=" + this.freshDefaultsDue + ")";
    }
}
