// zxing's Encoder.willFit (package-private in zxing), as the first commit calls it.
package app.qrencoder;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

import app.qrcode.SymbolInfo;

public final class VersionChecks {
    private VersionChecks() {}

    /** Whether numInputBits fit the data codewords of the version at the level (an ErrorCorrectionLevel ordinal). */
    public static boolean fits(int numInputBits, SymbolInfo symbolInfo, int level) {
        Version version = symbolInfo.version;
        int numDataBytes = version.getTotalCodewords()
                - version.getECBlocksForLevel(ErrorCorrectionLevel.values()[level]).getTotalECCodewords();
        return numDataBytes >= (numInputBits + 7) / 8;
    }
}
