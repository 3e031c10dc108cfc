/*
 * Static helpers for a normalized crop box of x, y, width and height fractions: JSON rounding and
 * validated parsing, a width-based zoom, ordering of panel sizes by orientation, and the message
 * shown when the view cannot be used.
 */
package app.camera;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;

import app.device.CameraVersion;
import app.device.DeviceProfiles;
import app.vehicle.ProbeSupplier;

/** Crop box, zoom and availability helpers. */
public abstract class CropUtils {

    /**
     * Both boxes keep x + width and y + height under 1, so parseBox accepts them.
     */
    public static final double[] DEFAULT_BOX = new double[]{0.62d, 0.14d, 0.34d, 0.4d};

    public static final double[] ALT_BOX = new double[]{0.52d, 0.1d, 0.45d, 0.2d};

    public static final d0.d_2 CACHE;

    static {
        ProbeSupplier pause = new ProbeSupplier(25);
        CACHE = new d0.d_2(pause);
    }

    /** The box as JSON, each value rounded to four decimals. */
    public static final JSONArray toJsonArray(double[] crop) throws JSONException {
        r0.h_2.e(crop, "crop");
        JSONArray array = new JSONArray();
        for (double value : crop) {
            // Non-finite values become NaN, which JSONArray.put rejects with a JSONException; a
            // finite 0.123456 rounds to 0.1235.
            array.put((!Double.isInfinite(value) && !Double.isNaN(value)) ? Math.round(value * 10000.0d) / 10000.0d : Double.NaN);
        }
        return array;
    }

    /** A box of four non-negative values with positive size that stays inside the unit square; null otherwise. */
    public static final double[] parseBox(JSONArray array) {
        JSONArray raw = array;
        if (array.length() == 4) {
            double[] result = new double[4];
            for (int index = 0; index < 4; index++) {
                double value = raw.optDouble(index, Double.NaN);
                // Missing, non-numeric or non-finite entries become NaN here and then fail the >=
                // 0 check below, so the whole box is null.
                result[index] = (!Double.isInfinite(value) && !Double.isNaN(value)) ? Math.round(value * 10000.0d) / 10000.0d : Double.NaN;
            }
            for (int index2 = 0; index2 < 4; index2++) {
                if (!(result[index2] >= 0.0d)) {
                    return null;
                }
            }
            double width = result[2];
            if (width > 0.0d) {
                double height = result[3];
                // The 1.0001 limit tolerates rounding: [0.5, 0.2, 0.5, 0.5] passes with its right
                // edge at 1.0, while a zero size or an edge at 1.01 gives null.
                if (height > 0.0d && result[0] + width <= 1.0001d && result[1] + height <= 1.0001d) {
                    return result;
                }
            }
        }
        return null;
    }

    public static final double computeZoom(IntPair panel, IntPair frame) {
        // Frame width over panel width, floored to four decimals and then passed on with 0.15 and
        // 0.6; a 1280 frame on a 2560 panel gives 0.5. Heights are not read.
        double idealZoomRaw = Math.floor((frame.first * 10000.0d) / panel.first) / 10000.0d;
        return t.m2.g(idealZoomRaw, 0.15d, 0.6d);
    }

    public static final String unavailableReason() {
        CameraVersion version = DeviceProfiles.currentProfile();
        boolean dilink3Surround = LensDefaults.isDiLink100(Build.MODEL, Build.PRODUCT, Build.DEVICE);
        boolean available = (Boolean) CACHE.a();
        // Null, meaning available, only for a LEGACY profile on a device that isDiLink100 rejects
        // and whose cached probe is true.
        if (!((version != CameraVersion.LEGACY || dilink3Surround || !available))) {
            return null;
        }
        return "Not available on this car yet";
    }

    public static final String messageFor(String denial, String recordingMode, CameraView view) {
        r0.h_2.e(recordingMode, "recordingMode");
        if (denial != null) {
            return denial;
        }
        // A non-null denial wins; otherwise any mode but "continuous" or "driving" gets the
        // recording message.
        boolean off = !recordingMode.equals("continuous");
        if (!((!off) || recordingMode.equals("driving"))) {
            return "Turn on drive recording first";
        }
        if (view == CameraView.NATIVE || view == CameraView.REAR) {
            return "This camera has no side views";
        }
        return null;
    }

    public static final IntPair orientPanel(IntPair shape, boolean wide) {
        r0.h_2.e(shape, "panel");
        int width = shape.first;
        int height = shape.second;
        // A 720 x 1280 panel becomes 1280 x 720 when wide and 720 x 1280 otherwise, whichever
        // order it came in.
        int bigger = Math.max(width, height);
        int smaller = Math.min(width, height);
        if (wide) {
            return new IntPair(bigger, smaller);
        }
        return new IntPair(smaller, bigger);
    }

}
