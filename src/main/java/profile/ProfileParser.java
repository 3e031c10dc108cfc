// Reads a camera profile from the name the settings store it under ("camera.profile"); null for a name no
// profile has.
package profile;

import app.camera.CameraProfile;

public final class ProfileParser {
    private ProfileParser() {
    }

    public static CameraProfile fromWireName(String wireName) {
        for (CameraProfile profile : CameraProfile.values()) {
            if (profile.id.equals(wireName)) {
                return profile;
            }
        }
        return null;
    }
}
