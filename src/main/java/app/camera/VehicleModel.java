package app.camera;

/**
 * Cars whose road camera settings FrameUtil.configForModel picks by model name. Each holds the
 * AVM camera settings for that car; a car without known settings holds null.
 */
public enum VehicleModel {
    SEAL(new CameraConfig(0, "pano_h", 1280, 720, null, 0, null, null, false, 0, null, false, 4080)),
    ATTO_2(new CameraConfig(0, "pano_h", 1280, 720, null, 0, null, null, false, 3124, null, false, 3568)),
    ATTO_3(new CameraConfig(0, "pano_h", 1280, 720, null, 0, null, null, false, 3124, null, false, 3568));

    public final CameraConfig config;

    VehicleModel(CameraConfig config) {
        this.config = config;
    }
}
