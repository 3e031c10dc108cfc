// The distance levels an event mark or notification may carry, nearest first (the ids of
// app.ui.CameraModel, whose labels the captions show).
package app.events;

import java.util.ArrayList;
import java.util.List;

import app.ui.CameraModel;

public final class DistanceOptions {
    public static final List<String> VALID_DISTANCES;
    // Kotlin's when-mapping over CameraModel ordinals.
    public static final int[] mapping;

    static {
        CameraModel[] models = CameraModel.values();
        ArrayList<String> levels = new ArrayList<>(models.length);
        mapping = new int[models.length];
        for (CameraModel model : models) {
            levels.add(model.id);
            mapping[model.ordinal()] = model.ordinal() + 1;
        }
        VALID_DISTANCES = levels;
    }

    private DistanceOptions() {
    }
}
