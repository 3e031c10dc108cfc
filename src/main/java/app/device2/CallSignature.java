// The parameter lists IContentProvider.call has had across Android releases, newest first;
// SettingsProviderReader takes the first one the device's method matches.
package app.device2;

import java.util.Arrays;
import java.util.List;

public enum CallSignature {
    ATTRIBUTION_SOURCE("android.content.AttributionSource", "java.lang.String", "java.lang.String", "java.lang.String", "android.os.Bundle"),
    PACKAGE_FEATURE_AUTHORITY("java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "android.os.Bundle"),
    PACKAGE_AUTHORITY("java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "android.os.Bundle"),
    PACKAGE("java.lang.String", "java.lang.String", "java.lang.String", "android.os.Bundle");

    public final List<String> parameterTypeNames;

    CallSignature(String... parameterTypeNames) {
        this.parameterTypeNames = Arrays.asList(parameterTypeNames);
    }
}
