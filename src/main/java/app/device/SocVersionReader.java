// Finds the head unit's system (SoC) firmware version among its properties. A BYD version has the build as its
// second-to-last dot part: seven digits, the date as yymmdd and one more digit (e.g. "11.1.2403151.1").
package app.device;

import app.vehicle.RemoteHandler;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SocVersionReader {
    public static final x0.i_2 BUILD_ID_PATTERN = new x0.i_2("^\\d{7}$");
    // The properties that may carry the version, in the order they are tried. (guess: the first commit names none)
    public static final List sourceKeys = e0.n_2.w(new String[]{"apps.setting.product.inswver", "ro.build.display.id", "ro.build.version.incremental"});
    public static final List VERSION_PROPERTY_KEYS = sourceKeys;
    public static final VersionCheck versionCheck = new VersionCheck();

    private SocVersionReader() {
    }

    // Well-formed: at least two dot parts, the second-to-last a build id.
    public static final class VersionCheck {
        public final boolean isValid(String version) {
            String[] parts = version.split("\\.");
            return parts.length >= 2 && BUILD_ID_PATTERN.matches(parts[parts.length - 2]);
        }
    }

    // The first source key whose value is a well-formed version, read through property (key -> value); null when
    // none is.
    public static final RemoteHandler findSocVersion(Function1 property) {
        for (Object key : sourceKeys) {
            Object raw = property.invoke(key);
            if (raw == null) continue;
            String version = ((String) raw).trim();
            if (versionCheck.isValid(version)) {
                return new RemoteHandler(version, (String) key);
            }
        }
        return null;
    }
}
