package app.camera;

/**
 * Decides, for a legacy camera feed, when the loop switches to the fallback
 * settings, and stores a per-camera flag once the feed shows motion.
 */
public final class FlipController {

    public final boolean neverExitsLegacy;
    public final boolean exitsLegacy;
    public final boolean legacyRear;
    public final CameraConfig settings;
    public final boolean startsCorrected;

    public int frames;
    public int cycles;
    public Long lastMotionAt;
    public boolean motionSeen;
    public boolean saveSucceeded;

    /** Must be zero for a moving frame to store the flag. */
    public int pendingGaps;

    public final PersistedState persistence;
    public volatile CameraConfig activeSettings;
    public volatile boolean stateSaved;

    /** tryCorrect moved to the fallback settings and the camera has not reopened on them yet. */
    public volatile boolean flipPending;
    /** The camera reopened on the fallback settings after a flip. */
    public volatile boolean flipDone;

    public FlipController(CameraConfig settings, boolean neverExits, PersistedState persistence) {
        CameraView rear = CameraView.REAR;
        this.persistence = persistence;
        // On a legacy non-rear camera, neverExits picks exactly one of the next two flags. On any
        // other camera both are false.
        boolean legacyNonRear = settings.backend == BackendType.LEGACY && settings.layout != rear;
        this.neverExitsLegacy = neverExits && legacyNonRear;
        this.exitsLegacy = !neverExits && legacyNonRear;
        // Rear correction applies only to a legacy backend on the rear view with mirrorRear set.
        this.legacyRear = settings.backend == BackendType.LEGACY && settings.layout == rear && settings.mirroredFlag;
        this.settings = settings;
        // Start on the fallback settings when a stored flag already marks this camera.
        this.startsCorrected = neverExitsLegacy && settings.cameraId != LensDefaults.FALLBACK.cameraId && persistence != null && persistence.matchesState(settings.cameraId);
        this.activeSettings = startsCorrected ? LensDefaults.FALLBACK : settings;
        // On a camera that leaves legacy, a stored flag counts as already saved, so onFrame never
        // writes it a second time.
        this.stateSaved = exitsLegacy && persistence != null && persistence.matchesState(settings.cameraId);
    }

    /**
     * Feeds one finished cycle into the machine: stores the flag at the first
     * frame that shows motion.
     */
    public final void onFrame(boolean moved) {
        // frames counts every call, and cycles counts only moving ones.
        this.frames++;
        if (moved) {
            this.cycles++;
        }
        // The flag is written at most once per controller. stateSaved is set before the write, so
        // a failed write is not retried, and saveSucceeded keeps the outcome.
        if (moved && exitsLegacy && pendingGaps == 0 && !this.stateSaved) {
            this.stateSaved = true;
            PersistedState persistedState = this.persistence;
            // A null persistence counts as a failed save.
            saveSucceeded = persistedState != null && persistedState.writeState(this.settings.cameraId);
        }
    }

    /**
     * Switches the active settings to the fallback ones once no motion has been
     * seen for at least 25 s, re-keyed onto the current source for a legacy rear
     * camera. Any reported motion disables the switch for good.
     */
    public final boolean tryCorrect(long gapMs, long darkMs) {
        if (gapMs > 0) {
            motionSeen = true;
            return false;
        }
        // Only neverExitsLegacy or legacyRear cameras may switch.
        if (!(neverExitsLegacy || legacyRear) || motionSeen) {
            return false;
        }
        int targetState = activeSettings.cameraId;
        CameraConfig config = LensDefaults.FALLBACK;
        // Once the settings are on the fallback, this returns false, so the method reports true at
        // most once.
        if (targetState == config.cameraId) {
            return false;
        }
        // At least 25000 ms, which is 25 s, of dark time is required.
        if (darkMs < 25000L) {
            return false;
        }
        CameraConfig config1;
        if (legacyRear) {
            // The legacy rear camera keeps the active source, width and height on its fallback
            // copy.
            CameraConfig mirrored = PanoramaSettings.copyAsRear(config, true);
            int width = activeSettings.previewWidth;
            int height = activeSettings.previewHeight;
            config1 = mirrored.withSource(activeSettings.geometrySource, width, height);
        } else {
            config1 = config;
        }
        this.activeSettings = config1;
        this.flipPending = true;
        return true;
    }

    /** Replaces the active settings with an update for the same camera, view and backend. */
    public final void updateSettings(CameraConfig updated) {
        // Only id, backend and view must match, and size and other fields may change. After
        // tryCorrect the active id is the fallback id, so later updates must carry that id.
        if (updated.cameraId != activeSettings.cameraId || updated.backend != activeSettings.backend || updated.layout != activeSettings.layout) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.activeSettings = updated;
    }
}
