// One box the sentry detector reported in a frame: its class label ("person" or "vehicle"), its
// confidence and its pixel rectangle.
package app.events;

import app.functions.Intrinsics;

public final class Sighting {
    public final String label;
    public final float confidence;
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public Sighting(String label, float confidence, int left, int top, int width, int height) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.confidence = confidence;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sighting)) {
            return false;
        }
        Sighting other = (Sighting) obj;
        return Intrinsics.areEqual(this.label, other.label) && Float.compare(this.confidence, other.confidence) == 0
                && this.left == other.left && this.top == other.top && this.width == other.width && this.height == other.height;
    }

    @Override
    public final int hashCode() {
        return ((((this.label.hashCode() * 31 + Float.hashCode(this.confidence)) * 31 + this.left) * 31 + this.top) * 31
                + this.width) * 31 + this.height;
    }

    @Override
    public final String toString() {
        return "Sighting(label=" + this.label + ", confidence=" + this.confidence + ", left=" + this.left + ", top="
                + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
