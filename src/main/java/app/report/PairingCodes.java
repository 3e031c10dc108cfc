// The Online page's pairing helpers: the form a pairing id must have, and the pairing code drawn as
// a QR code PNG for the phone to scan.
package app.report;

import android.graphics.Bitmap;

import app.strike2.StrikeServiceClient;
import app.text.Pattern2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public final class PairingCodes {
    /** Pixels per QR module. */
    public static final int SCALE = 8;

    private PairingCodes() {
    }

    // Strike Services names pairings by lower-case UUID.
    public static Pattern2 idPattern() {
        return StrikeServiceClient.UUID_PATTERN;
    }

    public static byte[] qrPng(String content) throws IOException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 4);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException e) {
            throw new IOException("Cannot draw the pairing code", e);
        }
        int width = matrix.getWidth() * SCALE;
        int height = matrix.getHeight() * SCALE;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // -16777216 is opaque black and -1 opaque white.
                pixels[y * width + x] = matrix.get(x / SCALE, y / SCALE) ? -16777216 : -1;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
