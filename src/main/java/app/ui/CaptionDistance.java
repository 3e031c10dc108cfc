/*
 * Pairs a CameraModel with an IntRange as a value object, with equality and hashing over both
 * fields.
 */
package app.ui;

import app.functions.Intrinsics;

import kotlin.ranges.IntRange;

public final class CaptionDistance {
    public final CameraModel range;
    public final IntRange at;

    public CaptionDistance(CameraModel range, IntRange at) {
        Intrinsics.e(at, "at");
        this.range = range;
        this.at = at;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CaptionDistance)) return false;
        CaptionDistance that = (CaptionDistance) other;
        // range is compared by reference, so two models that are different objects make the pairs
        // unequal.
        if (this.range != that.range) return false;
        if (!Intrinsics.a(this.at, that.at)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is the range hash × 31 plus the at hash; for example, hashes 2 and 5 give 67.
        int result = this.range.hashCode() * 31;
        result = result + this.at.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "CaptionDistance(range=" + this.range + ", at=" + this.at + ")";
    }
}
