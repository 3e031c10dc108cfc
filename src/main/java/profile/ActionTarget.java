// Renamed androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback, as the first commit implements it:
// reportResultCode is onResultReceived, logCompressed the compressed-profile diagnostic.
package profile;

public interface ActionTarget {
    void reportResultCode(int resultCode, Object details);

    void logCompressed();
}
