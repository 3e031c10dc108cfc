// Stands in for the head unit's AAC encoder behind MediaCodec ("audio/mp4a-latm", EncoderStandIn hands it the PCM):
// 16-bit PCM, its channels mixed, becomes one-channel AAC-LC frames of 1024 samples: one channel element with long
// sine windows, one scale factor for every band up to 16 kHz, chosen each frame to keep within the bit rate, and the
// escape codebook for each band that is not silent.
// The Huffman codebooks and scale factor bands are the AAC decoder's in jcodec (a test dependency).
package stubs.media;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

final class AacEncoder {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
    private static final int[][] PAIRS = new int[17 * 17][];
    private static final int[] SCALE_ZERO;
    private static final double[] COS = new double[8192];
    private static final double[] WINDOW = new double[2048];

    static {
        for (int[] entry : (int[][]) table("huffman.Codebooks", "HCB11")) {
            PAIRS[entry[2] * 17 + entry[3]] = entry;
        }
        int[] zero = null;
        for (int[] entry : (int[][]) table("huffman.Codebooks", "HCB_SF")) {
            if (entry[2] == 60) {
                zero = entry;
            }
        }
        SCALE_ZERO = zero;
        for (int i = 0; i < COS.length; i++) {
            COS[i] = Math.cos(Math.PI * i / 4096.0);
        }
        for (int n = 0; n < WINDOW.length; n++) {
            WINDOW[n] = Math.sin(Math.PI / 2048.0 * (n + 0.5));
        }
    }

    private final int rateIndex;
    private final int frameBits;
    private final int[] bands;
    private final int bandCount;
    private final double[] samples = new double[2048];
    private int filled = 1024;
    private int gain = 100;

    AacEncoder(int rate, int bitrate) {
        int index = 3;
        for (int i = 0; i < RATES.length; i++) {
            if (RATES[i] == rate) {
                index = i;
            }
        }
        rateIndex = index;
        frameBits = Math.max(400, (int) ((long) bitrate * 1024 / RATES[index]));
        String[] names = {"96", "96", "64", "48", "48", "32", "24", "24", "16", "16", "16", "8"};
        bands = (int[]) table("syntax.ScaleFactorBands", "SWB_OFFSET_1024_" + names[index]);
        int count = 0;
        while (count + 1 < bands.length && bands[count + 1] > 0 && bands[count] < 16000L * 2048 / RATES[index]) {
            count++;
        }
        bandCount = count;
    }

    // The AudioSpecificConfig: AAC-LC, one channel, at this rate.
    byte[] config() {
        int bits = 2 << 11 | rateIndex << 7 | 1 << 3;
        return new byte[]{(byte) (bits >> 8), (byte) bits};
    }

    // Takes one sample (the channels mixed) and gives a frame once 1024 have come, else null.
    byte[] add(double sample) {
        samples[filled++] = sample;
        if (filled < 2048) {
            return null;
        }
        // The MDCT of the windowed 2048 samples (quarters a, b, c, d) is the DCT-IV of (-c reversed - d, a - b reversed).
        double[] folded = new double[1024];
        for (int n = 0; n < 512; n++) {
            folded[n] = -samples[1535 - n] * WINDOW[1535 - n] - samples[1536 + n] * WINDOW[1536 + n];
            folded[512 + n] = samples[n] * WINDOW[n] - samples[1023 - n] * WINDOW[1023 - n];
        }
        // The DCT-IV through a 512-point complex FFT: (u[2n] + i u[1023 - 2n]) turned by (4n + 1) pi / 4096, and
        // after the FFT each value turned by (4k + 1) pi / 4096 gives X[2k] (real part) and -X[1023 - 2k] (imaginary).
        double[] re = new double[512];
        double[] im = new double[512];
        for (int n = 0; n < 512; n++) {
            int angle = 4 * n + 1;
            double c = COS[angle];
            double s = COS[(angle + 6144) & 8191];
            re[n] = folded[2 * n] * c + folded[1023 - 2 * n] * s;
            im[n] = folded[1023 - 2 * n] * c - folded[2 * n] * s;
        }
        fft(re, im);
        int end = bands[bandCount];
        double[] spectrum = new double[1024];
        for (int k = 0; k < 512; k++) {
            int angle = 4 * k + 1;
            double c = COS[angle];
            double s = COS[(angle + 6144) & 8191];
            spectrum[2 * k] = 2 * (re[k] * c + im[k] * s);
            spectrum[1023 - 2 * k] = -2 * (im[k] * c - re[k] * s);
        }
        System.arraycopy(samples, 1024, samples, 0, 1024);
        filled = 1024;
        // Each value's |x|^0.75, which a scale factor's step only multiplies.
        for (int k = 0; k < end; k++) {
            spectrum[k] = Math.copySign(Math.pow(Math.abs(spectrum[k]), 0.75), spectrum[k]);
        }
        int[] quantized = new int[end];
        while (gain < 255 && bits(quantize(spectrum, gain, quantized)) > frameBits) {
            gain++;
        }
        while (gain > 0 && bits(quantize(spectrum, gain - 1, quantized)) <= frameBits * 3 / 4) {
            gain--;
        }
        return frame(quantize(spectrum, gain, quantized));
    }

    private static int[] quantize(double[] spectrum, int gain, int[] quantized) {
        double scale = Math.pow(2, -0.1875 * (gain - 100));
        for (int k = 0; k < quantized.length; k++) {
            int q = (int) (Math.abs(spectrum[k]) * scale + 0.4054);
            quantized[k] = (int) Math.signum(spectrum[k]) * Math.min(q, 8191);
        }
        return quantized;
    }

    // The frame's size, or the most there is where a value is past the escape codebook's 8190.
    private int bits(int[] quantized) {
        for (int value : quantized) {
            if (Math.abs(value) > 8190) {
                return Integer.MAX_VALUE;
            }
        }
        Bits out = new Bits(null);
        bands(out, quantized);
        return out.count;
    }

    private byte[] frame(int[] quantized) {
        Bits out = new Bits(new ByteArrayOutputStream());
        bands(out, quantized);
        return out.finish();
    }

    // A raw data block of one channel element: each band in codebook 11, or 0 where all its values are zero.
    private void bands(Bits out, int[] quantized) {
        out.put(0, 3).put(0, 4).put(gain, 8);
        // ics_info: long window, sine shape, the bands sent, no prediction
        out.put(0, 1).put(0, 2).put(0, 1).put(bandCount, 6).put(0, 1);
        int[] books = new int[bandCount];
        for (int band = 0; band < bandCount; band++) {
            for (int k = bands[band]; k < bands[band + 1]; k++) {
                if (quantized[k] != 0) {
                    books[band] = 11;
                }
            }
        }
        for (int band = 0; band < bandCount; ) {
            int length = 1;
            while (band + length < bandCount && books[band + length] == books[band]) {
                length++;
            }
            out.put(books[band], 4);
            band += length;
            for (; length >= 31; length -= 31) {
                out.put(31, 5);
            }
            out.put(length, 5);
        }
        for (int band = 0; band < bandCount; band++) {
            if (books[band] != 0) {
                out.put(SCALE_ZERO[1], SCALE_ZERO[0]);
            }
        }
        // no pulse, TNS or gain control data
        out.put(0, 3);
        for (int band = 0; band < bandCount; band++) {
            if (books[band] != 0) {
                pairs(out, quantized, bands[band], bands[band + 1]);
            }
        }
        out.put(7, 3);
    }

    private static void pairs(Bits out, int[] quantized, int from, int to) {
        for (int k = from; k < to; k += 2) {
            int y = quantized[k];
            int z = quantized[k + 1];
            int[] code = PAIRS[Math.min(Math.abs(y), 16) * 17 + Math.min(Math.abs(z), 16)];
            out.put(code[1], code[0]);
            if (y != 0) {
                out.put(y < 0 ? 1 : 0, 1);
            }
            if (z != 0) {
                out.put(z < 0 ? 1 : 0, 1);
            }
            escape(out, Math.abs(y));
            escape(out, Math.abs(z));
        }
    }

    private static void escape(Bits out, int value) {
        if (value < 16) {
            return;
        }
        int n = 31 - Integer.numberOfLeadingZeros(value);
        for (int i = 4; i < n; i++) {
            out.put(1, 1);
        }
        out.put(0, 1).put(value - (1 << n), n);
    }

    // In place, radix 2: re + i im becomes its transform, sum of x[n] e^(-2 pi i n k / 512).
    private static void fft(double[] re, double[] im) {
        int size = re.length;
        for (int i = 1, j = 0; i < size; i++) {
            int bit = size >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j |= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int length = 2; length <= size; length <<= 1) {
            int step = 8192 / length;
            for (int start = 0; start < size; start += length) {
                for (int k = 0; k < length / 2; k++) {
                    double c = COS[k * step];
                    double s = -COS[(k * step + 6144) & 8191];
                    int a = start + k;
                    int b = a + length / 2;
                    double tr = re[b] * c - im[b] * s;
                    double ti = re[b] * s + im[b] * c;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
    }

    private static Object table(String name, String field) {
        try {
            Field table = Class.forName("net.sourceforge.jaad.aac." + name).getDeclaredField(field);
            table.setAccessible(true);
            return table.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Bits written high first; with no stream, only counted.
    private static final class Bits {
        private final ByteArrayOutputStream bytes;
        private int current;
        private int used;
        int count;

        Bits(ByteArrayOutputStream bytes) {
            this.bytes = bytes;
        }

        Bits put(int value, int width) {
            count += width;
            if (bytes == null) {
                return this;
            }
            for (int i = width - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++used == 8) {
                    bytes.write(current);
                    current = 0;
                    used = 0;
                }
            }
            return this;
        }

        byte[] finish() {
            if (used > 0) {
                put(0, 8 - used);
            }
            return bytes.toByteArray();
        }
    }
}
