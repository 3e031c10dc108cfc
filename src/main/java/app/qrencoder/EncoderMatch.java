// zxing's MinimalEncoder (package-private in zxing) as the first commit's QR segment list reads it: the text, its
// charset encoders, the error correction level (ErrorCorrectionLevel ordinal) and whether it is GS1 (fnc1).
package app.qrencoder;

import java.nio.charset.Charset;

import com.google.zxing.common.ECIEncoderSet;

public final class EncoderMatch {
    public final String text;
    public final ECIEncoderSet encoders;
    public final boolean fnc1;
    public final int level;

    public EncoderMatch(String text, Charset priorityCharset, boolean fnc1, int level) {
        this.text = text;
        // As in zxing's QR MinimalEncoder, no character is reserved for FNC1 (-1).
        this.encoders = new ECIEncoderSet(text, priorityCharset, -1);
        this.fnc1 = fnc1;
        this.level = level;
    }
}
