/*
 * Immutable value key combining a source rectangle, a horizontal mirror flag, a correction
 * strength and an aspect ratio, with equals and hashCode over all seven fields so keys built from
 * the same inputs match in hashed collections.
 */
package app.camera;

import app.text.Strings;

public final class LensGridKey {

    public final float sourceX;

    public final float sourceY;

    public final float sourceWidth;

    public final float sourceHeight;

    public final boolean mirrorX;

    public final FilterStrength correction;

    public final float aspect;

    public LensGridKey(
            float sourceX,
            float sourceY,
            float sourceWidth,
            float sourceHeight,
            boolean mirrorX,
            FilterStrength correction,
            float aspect
    ) {
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.mirrorX = mirrorX;
        this.correction = correction;
        this.aspect = aspect;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LensGridKey)) return false;
        LensGridKey that = (LensGridKey) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // Float.hashCode, so equal keys always hash alike.
        if (Float.compare(sourceX, that.sourceX) != 0) return false;
        if (Float.compare(sourceY, that.sourceY) != 0) return false;
        if (Float.compare(sourceWidth, that.sourceWidth) != 0) return false;
        if (Float.compare(sourceHeight, that.sourceHeight) != 0) return false;
        if (mirrorX != that.mirrorX) return false;
        // The correction is compared by reference.
        if (correction != that.correction) return false;
        return Float.compare(aspect, that.aspect) == 0;
    }

    @Override
    public final int hashCode() {
        // Each field is added and the running total multiplied by 31 in declaration order, so the
        // order of fields affects the hash.
        int hash = Float.hashCode(sourceX) * 31;
        hash = (Float.hashCode(sourceY) + hash) * 31;
        hash = (Float.hashCode(sourceWidth) + hash) * 31;
        hash = (Float.hashCode(sourceHeight) + hash) * 31;
        hash = Strings.hashStep(mirrorX, hash, 31);
        hash = (correction.hashCode() + hash) * 31;
        return Float.hashCode(aspect) + hash;
    }

    @Override
    public final String toString() {
        return "LensGridKey(sourceX=" + sourceX + ", sourceY=" + sourceY + ", sourceWidth=" + sourceWidth + ", sourceHeight=" + sourceHeight + ", mirrorX=" + mirrorX + ", correction=" + correction + ", aspect=" + aspect + ")";
    }
}
