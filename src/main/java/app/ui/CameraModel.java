// How far away a detected person or vehicle was, nearest first, with the label the event caption shows.
package app.ui;

public enum CameraModel {
    NEAR("near", "Very close"),
    CLOSE("close", "Close"),
    MID("mid", "Nearby"),
    FAR("far", "Far");

    public final String id;
    public final String label;

    CameraModel(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
