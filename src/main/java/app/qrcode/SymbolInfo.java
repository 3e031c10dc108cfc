// Renamed zxing com.google.zxing.qrcode.decoder.Version, as the first commit calls it: number as a field and
// forNumber for getVersionForNumber.
package app.qrcode;

import com.google.zxing.qrcode.decoder.Version;

public final class SymbolInfo {
    public final Version version;
    public final int number;

    private SymbolInfo(Version version) {
        this.version = version;
        this.number = version.getVersionNumber();
    }

    /** Throws IllegalArgumentException outside 1..40. */
    public static SymbolInfo forNumber(int number) {
        return new SymbolInfo(Version.getVersionForNumber(number));
    }
}
