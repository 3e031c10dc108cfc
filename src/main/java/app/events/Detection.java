// What the sentry made of a frame: the winning class and score, the picture of the best region
// with its label, score and camera side, and the distance level of the winning class.
package app.events;

import app.camera.CameraSide;
import app.functions.Intrinsics;

public final class Detection {
    public final String label;
    public final float score;
    public final byte[] region;
    public final String regionLabel;
    public final float regionScore;
    public final CameraSide regionDetail;
    public final String distance;

    public Detection(String label, float score, byte[] region, String regionLabel, float regionScore, CameraSide regionDetail, String distance) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.score = score;
        this.region = region;
        this.regionLabel = regionLabel;
        this.regionScore = regionScore;
        this.regionDetail = regionDetail;
        this.distance = distance;
    }

    @Override
    public final String toString() {
        return "Detection(label=" + this.label + ", score=" + this.score + ", regionLabel=" + this.regionLabel
                + ", regionScore=" + this.regionScore + ", regionDetail=" + this.regionDetail + ", distance=" + this.distance + ")";
    }
}
