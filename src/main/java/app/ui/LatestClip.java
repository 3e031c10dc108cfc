package app.ui;

import app.util.Strings;

/**
 * A value holder whose equality covers all five fields.
 */
public final class LatestClip {
    public final String clipId;
    public final String identity;
    public final String caption;
    public final String picturePath;
    public final CaptionDistance distance;

    public LatestClip(String clipId, String identity, String caption, String picturePath, CaptionDistance detachAction) {
        r0.h_2.e(identity, "identity");
        this.clipId = clipId;
        this.identity = identity;
        this.caption = caption;
        this.picturePath = picturePath;
        this.distance = detachAction;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LatestClip)) {
            return false;
        }
        LatestClip latestClip = (LatestClip) obj;
        if (!r0.h_2.a(this.clipId, latestClip.clipId) || !r0.h_2.a(this.identity, latestClip.identity) || !r0.h_2.a(this.caption, latestClip.caption) || !r0.h_2.a(this.picturePath, latestClip.picturePath) || !r0.h_2.a(this.distance, latestClip.distance)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same five fields as equals(), so equal clips hash alike. A null distance adds
     * nothing.
     */
    @Override
    public final int hashCode() {
        int combine = Strings.combine(this.picturePath, Strings.combine(this.caption, Strings.combine(this.identity, (this.clipId == null ? 0 : this.clipId.hashCode()) * 31, 31), 31), 31);
        CaptionDistance detachAction = this.distance;
        if (detachAction == null) {
            return combine;
        }
        return combine + detachAction.hashCode();
    }

    @Override
    public final String toString() {
        String id = this.clipId;
        String identityText = this.identity;
        String captionText = this.caption;
        String pathText = this.picturePath;
        CaptionDistance detachAction = this.distance;
        StringBuilder builder = Strings.startBuilder("LatestClip(id=", id, ", identity=", identityText, ", caption=");
        Strings.appendAll(builder, captionText, ", picturePath=", pathText, ", distance=");
        builder.append(detachAction);
        builder.append(")");
        return builder.toString();
    }
}
