package app.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The head unit's camera platform: LEGACY reaches the AVM camera classes, DILINK4 the APA
 * panorama, DILINK5 the AIS capture. Saved as the ordinal (ReportBody's parked platform), so the
 * order is kept.
 */
public enum CameraVersion {
    LEGACY,
    DILINK4,
    DILINK5;

    public static final EnumEntries<CameraVersion> entries = EnumEntriesKt.enumEntries(values());
}
