// Reading the head unit's identity from its properties: a property's value, the DiLink generation a product name
// carries, and the firmware family a system version belongs to.
package app.device;

import app.report.CameraConstants;

import java.util.LinkedHashMap;
import java.util.List;

public final class VehicleInfo {
    // A product name or device such as "di4_..." or "DiLink5...": group 1 is the DiLink generation. (guess)
    public static final x0.i_2 dilinkPattern = new x0.i_2("(?i)^.*?di(?:link)?[_ -]?(\\d)(?:\\.0)?(?:[^0-9].*)?$");

    // The platform properties listed as evidence after the fixed rows.
    public static final List propertyKeys = e0.n_2.w(new String[]{"ro.product.model", "ro.board.platform", "ro.hardware", "ro.soc.manufacturer", "ro.soc.model", "ro.boot.board.type"});
    // Where Android's feature declarations live.
    public static final List permissionDirs = e0.n_2.w(new String[]{"/system/etc/permissions", "/vendor/etc/permissions", "/product/etc/permissions", "/odm/etc/permissions"});
    // A declaration file that names the automotive feature.
    public static final x0.i_2 featurePattern = new x0.i_2("(?s).*<feature\\s+name=\"android\\.hardware\\.type\\.automotive\".*");

    private VehicleInfo() {
    }

    // The trimmed value of key, or null when missing or blank.
    public static final String readMapValue(String key, LinkedHashMap properties) {
        return CameraConstants.nonBlankValue(properties, key);
    }

    // "<major.minor> firmware, built <date>" from a version such as "11.1.2403151.1"; "unknown" without one.
    public static final String familyLabel(String version) {
        if (version == null) return "unknown";
        String[] parts = version.split("\\.");
        String family = parts.length >= 2 ? parts[0] + "." + parts[1] : parts[0];
        if (parts.length >= 3 && SocVersionReader.BUILD_ID_PATTERN.matches(parts[parts.length - 2])) {
            String build = parts[parts.length - 2];
            return family + " firmware, built 20" + build.substring(0, 2) + "-" + build.substring(2, 4) + "-" + build.substring(4, 6);
        }
        return family + " firmware";
    }
}
