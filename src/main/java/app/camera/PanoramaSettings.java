/*
 * Reads the vehicle's panorama mode setting and copies camera configurations as rear views.
 * readPanoramaMode first tries a CarSettings call by reflection and, only for LEGACY versions,
 * falls back to querying the car settings content provider. Both paths accept only values 1 to 5
 * and give null otherwise.
 */
package app.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.device.CameraVersion;
import app.device2.AppContext;

import java.io.IOException;
import java.util.Set;

public abstract class PanoramaSettings {
    public static final Set validSources = e0.f0_2.g(new String[]{"rvs", "rear", "dms", "face"});

    public static final Integer readPanoramaMode(CameraVersion version) throws IOException {
        Integer mode = null;
        // DILINK5 never reads the setting, and without an app context there is nothing to query,
        // so both give null.
        if (version != CameraVersion.DILINK5) {
            Context context = AppContext.current();
            if (context != null) {
                Integer reflected;
                try {
                    Object value = Class.forName("android.provider.CarSettings$UserTableData")
                            .getMethod("getSystemInt", ContentResolver.class, String.class)
                            .invoke(null, context.getContentResolver(), "panorama_online");
                    // A non-Integer result, e.g. null from the call, counts as unset.
                    reflected = value instanceof Integer ? (Integer) value : null;
                    if (reflected != null) {
                        int intValue = reflected;
                        // only modes 1 to 5 count
                        if (1 > intValue || intValue >= 6) {
                            reflected = null;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    reflected = null;
                }
                // Only LEGACY versions reach the provider; other versions return the reflected
                // value, which may be null.
                if (reflected == null && version == CameraVersion.LEGACY) {
                    ContentResolver contentResolver = context.getContentResolver();
                    Cursor cursor;
                    try {
                        cursor = contentResolver.query(Uri.parse("content://carsettings/system_settings"),
                                new String[]{"value"}, "key=?", new String[]{"panorama_online"}, null);
                        // A missing cursor or a failing query both give null here, since mode is
                        // still null at this point.
                        if (cursor == null) {
                            return mode;
                        }
                    } catch (RuntimeException e) {
                        return mode;
                    }
                    try {
                        Integer stored;
                        try {
                            // The last row is used when the key appears more than once; an empty
                            // result gives null.
                            if (cursor.moveToLast()) {
                                int value = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
                                stored = (1 > value || value >= 6) ? null : value;
                            } else {
                                stored = null;
                            }
                        } catch (Throwable e) {
                            t.m2.e(cursor, e);
                            throw e;
                        }
                        cursor.close();
                        mode = stored;
                    } catch (RuntimeException e) {
                        // a failing settings provider counts as no setting
                    }
                    return mode;
                }
                return reflected;
            }
        }
        return null;
    }

    /**
     * Keeps the source's id, tag, preview size, backend and geometry source plus the given enabled
     * flag, sets the view to REAR and fills the remaining arguments with fixed values.
     */
    public static CameraConfig copyAsRear(CameraConfig cameraConfig, boolean enabled) {
        BackendType backendType = cameraConfig.backend;
        r0.h_2.e(cameraConfig, "source");
        r0.h_2.e(backendType, "backend");
        int cameraId = cameraConfig.cameraId;
        String tag = cameraConfig.tag;
        int previewWidth = cameraConfig.previewWidth;
        int previewHeight = cameraConfig.previewHeight;
        String geometrySource = cameraConfig.geometrySource;
        CameraView cameraView = CameraView.REAR;
        return new CameraConfig(cameraId, tag, previewWidth, previewHeight, backendType, 0, cameraView, null, false, 0, geometrySource, enabled, 928);
    }
}
