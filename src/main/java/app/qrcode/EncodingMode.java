// Renamed zxing com.google.zxing.qrcode.decoder.Mode, as the first commit calls it (same constants in the same
// order, so the ordinals match); countBits hands on to getCharacterCountBits.
package app.qrcode;

import com.google.zxing.qrcode.decoder.Mode;

public enum EncodingMode {
    TERMINATOR, NUMERIC, ALPHANUMERIC, STRUCTURED_APPEND, BYTE, ECI, KANJI, FNC1_FIRST_POSITION, FNC1_SECOND_POSITION, HANZI;

    public int countBits(SymbolInfo symbolInfo) {
        return Mode.valueOf(name()).getCharacterCountBits(symbolInfo.version);
    }
}
