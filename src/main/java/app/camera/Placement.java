/*
 * An immutable screen rectangle given by its top-left corner and size, compared by value.
 * TurnWindow uses it for the size of the turn layer and for its x, y position.
 */
package app.camera;

public final class Placement {
    public final int height;
    public final int width;
    public final int x;
    public final int y;

    public Placement(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Placement)) {
            return false;
        }
        Placement placement = (Placement) other;
        // Equal only when all four fields match; hashCode folds the same four with factor 31, so
        // equal placements always hash alike.
        return this.x == placement.x && this.y == placement.y && this.width == placement.width && this.height == placement.height;
    }

    @Override
    public final int hashCode() {
        return (((((Integer.hashCode(this.x) * 31) + Integer.hashCode(this.y)) * 31) + Integer.hashCode(this.width)) * 31) + Integer.hashCode(this.height);
    }

    @Override
    public final String toString() {
        return "Placement(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
