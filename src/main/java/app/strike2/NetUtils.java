/*
 * Static helpers for the app's network-facing code. They parse and canonicalise host names and
 * IPv6 literals, parse HTTP status lines, and read streams into byte arrays. They also solve a
 * SHA-256 proof of work, pack an RSA public key into a fixed little-endian blob, draw a detection
 * box and label onto a camera frame and encode it as JPEG, and build JSON and HTTP response bodies
 * for storage, volume and pending states. Most methods stand alone: toCanonicalHost calls
 * parseIpv6Address, readAllBytes calls copyStream, and parseIpv6Address rethrows through
 * sneakyThrow. The class declares no fields of its own.
 */
package app.strike2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.IDN;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.CameraEntry;

import app.report.EventRecord;
import app.report.ProbeResult;
import app.report.SizePair;

import kotlin.collections.CollectionsKt;
import app.strike.EmptyLists;
import app.strike.EmptyMaps;
import app.strike.EmptySets;
import app.strike.MapUtils;

import app.device.CameraVersion;
import app.device.DeviceProfiles;

import app.camera.FloatPoint;
import app.camera.CameraGeometry;
import app.camera.CameraSide;
import app.camera.FrameBuffer;
import app.camera.LensDefaults;

import app.device2.TextPainter;

import app.notice.NoticeStrings;
import app.notice.NoticeType;

import app.events.EventStore;
import app.events.RecordedEvent;
import app.events.Sighting;

import app.bridge.HttpResponse;

import app.vehicle.AccessHolder;

import app.call.Supplier;

import helpers.Strings;

import text.StringPrefixes;
import text.StringUtils;
import text.TextCharsets;

import http.HttpVersion;

import httputil.Defaults;

import app.lang.ValuePair;

import protocol.StatusLine;

import app.buffer.Buffer2;

public abstract class NetUtils {
    /**
     * Throws when either value is zero or negative; the message names both values unless they are
     * equal, so size 0 with step 3 names both, while size -1 with step -1 gets the single-value
     * message built from size.
     */
    public static final void checkSizeAndStep(int size, int step) {
        if (size <= 0 || step <= 0) {
            String message = size != step ? "Both size " + size + " and step " + step + " must be greater than zero."
                    : Strings.wrapInt(size, "size ", " must be greater than zero.");
            throw new IllegalArgumentException(message.toString());
        }
    }

    /**
     * Little-endian layout: word count, -n^-1 mod 2^32, the modulus words,
     * R^2 mod n words and the public exponent.
     */
    public static byte[] toRsaPublicKeyBlob(RSAPublicKey pk) {
        BigInteger bi0 = BigInteger.ZERO;
        // 2^32, the base for splitting the big integers into 32-bit words and the modulus for the
        // Montgomery inverse.
        BigInteger bi1 = bi0.setBit(32);
        BigInteger modulus = pk.getModulus();
        // R is fixed at 2^2048, so R^2 mod n assumes a 2048-bit modulus, matching the 64 words
        // written per value.
        BigInteger bi2st2048 = bi0.setBit(2048);
        BigInteger r = bi2st2048.modPow(BigInteger.valueOf(2L), modulus);
        BigInteger bigInteger = modulus.remainder(bi1);
        // Inverse of n mod 2^32; modInverse throws ArithmeticException for an even modulus, since
        // it then has no inverse.
        BigInteger modInv = bigInteger.modInverse(bi1);
        int[] numArr1 = new int[64];
        int[] numArr2 = new int[64];
        int i = 0;
        // Each pass peels off the lowest 32-bit word of both r and the modulus, least significant
        // first, so only the low 64 words (2048 bits) of each value are kept.
        do {
            int i2 = i + 1;
            BigInteger[] divideAndRemainder = r.divideAndRemainder(bi1);
            r = divideAndRemainder[0];
            numArr2[i] = divideAndRemainder[1].intValue();
            BigInteger[] divideAndRemainder2 = modulus.divideAndRemainder(bi1);
            modulus = divideAndRemainder2[0];
            numArr1[i] = divideAndRemainder2[1].intValue();
            i = i2;
        } while (i < 64);
        // 524 bytes = 4 (word count) + 4 (inverse) + 256 (modulus) + 256 (R^2) + 4 (exponent).
        ByteBuffer order = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        order.putInt(64);
        // Negating the inverse and taking its low 32 bits gives -n^-1 mod 2^32 as a
        // two's-complement int.
        order.putInt(modInv.negate().intValue());
        int i3 = 0;
        do {
            int i5 = i3 + 1;
            order.putInt(numArr1[i3]);
            i3 = i5;
        } while (i3 < 64);
        int i6 = 0;
        do {
            int i7 = i6 + 1;
            order.putInt(numArr2[i6]);
            i6 = i7;
        } while (i6 < 64);
        // intValue keeps only the low 32 bits of the exponent, which holds common exponents such
        // as 65537 exactly.
        order.putInt(pk.getPublicExponent().intValue());
        byte[] bArrArray = order.array();
        return bArrArray;
    }

    /**
     * Copies everything from this stream to the output stream with an 8 KiB
     * buffer. Doesn't close either stream.
     */
    public static void copyStream(InputStream inputStream, ByteArrayOutputStream outputStream) throws IOException {
        byte[] bArr = new byte[8192];
        // read returns -1 only at end of stream; a return of 0 writes nothing and just reads
        // again.
        for (int i = inputStream.read(bArr); i >= 0; i = inputStream.read(bArr)) {
            outputStream.write(bArr, 0, i);
        }
    }

    /**
     * The profile name of this device; on DILINK100 hardware it notes which
     * profile's paths are used.
     */
    public static final String getDeviceModel() {
        CameraVersion cameraVersion = DeviceProfiles.current();
        // The model, product and device strings are all handed to the DILINK100 check together.
        boolean dilink = LensDefaults.isDiLink100(Arrays.copyOf(new String[]{Build.MODEL, Build.PRODUCT, Build.DEVICE}, 3));
        String name = cameraVersion.name();
        if (dilink) {
            name = Strings.concat("DILINK100 (runs the ", name, " vehicle-data and power paths)");
        }
        return name;
    }

    /**
     * Parses the IPv6 literal in {@code host} between {@code pos} and {@code limit},
     * including a trailing embedded IPv4 part. Returns null for anything that is not
     * a valid IPv6 address.
     */
    public static final InetAddress parseIpv6Address(String host, int pos, int limit) {
        // Every Throwable, including the checked UnknownHostException that getByAddress declares,
        // is rethrown unchecked through sneakyThrow.
        try {
            byte[] bArr = new byte[16];
            // written counts the bytes filled so far, compressAt is the byte offset just after the
            // "::" gap (-1 if none), and groupStart is where the hex group being read begins.
            int written = 0;
            int compressAt = -1;
            int groupStart = -1;
            int i = pos;
            while (i < limit) {
                // A further group after all 16 bytes are filled, as in a ninth group, is invalid.
                if (written == 16) {
                    return null;
                }
                int afterColons = i + 2;
                if (afterColons <= limit && StringPrefixes.regionStartsWith(host, "::", i, false)) {
                    // Only one "::" is allowed per address.
                    if (compressAt != -1) {
                        return null;
                    }
                    // The "::" reserves at least one zero group: written moves past two bytes that
                    // stay zero. In "1::2", "1" fills bytes 0-1, "::" skips bytes 2-3 and sets
                    // compressAt to 4, and "2" lands at bytes 4-5 before being shifted to the end.
                    written += 2;
                    compressAt = written;
                    // A trailing "::", as in "1::", ends the address with no group after it.
                    if (afterColons == limit) {
                        break;
                    }
                    groupStart = afterColons;
                } else {
                    // The first group needs no separator; every later one must follow a single
                    // ':', or a '.' switches to an embedded IPv4 tail, and anything else is
                    // rejected.
                    if (written != 0) {
                        if (!StringPrefixes.regionStartsWith(host, ":", i, false)) {
                            if (StringPrefixes.regionStartsWith(host, ".", i, false)) {
                                // An embedded IPv4 address replaces the group just read
                                int octetPos;
                                // The digits before the '.' were already read as a hex group into
                                // bytes written-2 and written-1; the octets overwrite them
                                // starting at written-2, with groupStart still pointing at the
                                // first digit.
                                int octetStart = octetPos = written - 2;
                                int digitEnd;
                                for (; groupStart < limit; groupStart = digitEnd) {
                                    if (octetPos == 16) {
                                        return null;
                                    }
                                    if (octetPos != octetStart) {
                                        if (host.charAt(groupStart) != '.') {
                                            return null;
                                        }
                                        groupStart++;
                                    }
                                    int octet = 0;
                                    for (digitEnd = groupStart; digitEnd < limit; digitEnd++) {
                                        char charAt = host.charAt(digitEnd);
                                        if (charAt < '0' || charAt > '9') {
                                            break;
                                        }
                                        // A leading zero followed by more digits, as in "01", is
                                        // rejected, while a lone "0" is accepted.
                                        if (octet == 0 && groupStart != digitEnd) {
                                            return null;
                                        }
                                        octet = octet * 10 + charAt - '0';
                                        if (octet > 255) {
                                            return null;
                                        }
                                    }
                                    // An empty octet, such as in "1..2.3", is rejected.
                                    if (digitEnd - groupStart == 0) {
                                        return null;
                                    }
                                    bArr[octetPos] = (byte) octet;
                                    octetPos++;
                                }
                                // Exactly four octets must end at written+2 (two bytes past the
                                // overwritten group); the IPv4 part must be the last thing in the
                                // address, so parsing stops here.
                                if (octetPos == written + 2) {
                                    written += 2;
                                    break;
                                }
                            }
                            // Reached for any separator other than ':' or '.', and for an IPv4
                            // tail with the wrong number of octets.
                            return null;
                        }
                        i++;
                    }
                    groupStart = i;
                }
                // Hex digits are accumulated without a bound; a group longer than four digits is
                // rejected just below, before its value is stored.
                int componentValue = 0;
                for (i = groupStart; i < limit; i++) {
                    int hexDigit = Defaults.parseHexDigit(host.charAt(i));
                    if (hexDigit == -1) {
                        break;
                    }
                    componentValue = (componentValue << 4) + hexDigit;
                }
                int hexLen = i - groupStart;
                // An empty group rejects inputs such as a trailing single ":" or ":::".
                if (hexLen == 0 || hexLen > 4) {
                    return null;
                }
                int pos2 = written + 1;
                // Each group is stored big-endian: high byte first, then low byte.
                bArr[written] = (byte) (0xff & componentValue >>> 8);
                written += 2;
                bArr[pos2] = (byte) (componentValue & 0xff);
            }
            // Fewer than 16 bytes is valid only with "::". The bytes after compressAt move to the
            // end and the gap is zero-filled; for "1::2", with written = 6 and compressAt = 4,
            // bytes 4-5 go to 14-15 and bytes 4-13 are cleared.
            if (written != 16) {
                if (compressAt == -1) {
                    return null;
                }
                int moved = written - compressAt;
                System.arraycopy(bArr, compressAt, bArr, 16 - moved, moved);
                Arrays.fill(bArr, compressAt, 16 - written + compressAt, (byte) 0);
            }
            return InetAddress.getByAddress(bArr);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Draws the bounding box plus a category label over the frame and returns it as JPEG.
     */
    public static final byte[] renderSightingJpeg(FrameBuffer frameBuffer, Sighting sighting) {
        int width = frameBuffer.width;
        int height = frameBuffer.height;
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // frameBuffer.data must hold at least width × height × 4 bytes of ARGB_8888 pixels,
        // otherwise copyPixelsFromBuffer throws.
        bitmapCreateBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBuffer.data));
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        // -1 is 0xFFFFFFFF, opaque white.
        paint.setColor(-1);
        int left = sighting.left;
        float right = sighting.width + left;
        int top = sighting.top;
        float bottom = sighting.height + top;
        float f = left;
        float f2 = top;
        canvas.drawRect(f, f2, right, bottom, paint);
        List allNotices = NoticeStrings.entries;
        // Any label other than "person" gets the vehicle caption.
        String label = NoticeStrings.label(sighting.label.equals("person") ? NoticeType.PERSON : NoticeType.VEHICLE);
        Paint paint2 = new Paint();
        TextPainter textPainter = TextPainter.INSTANCE;
        textPainter.applyFont(paint2, label);
        paint2.setAntiAlias(true);
        paint2.setColor(-1);
        paint2.setTextSize(22.0f);
        textPainter.ensureTypeface();
        // Without a typeface the measured width is 0, so only the 12 px padding box is drawn and
        // the text is skipped below.
        float fMeasureText = TextPainter.typeface != null ? paint2.measureText(label) : 0.0f;
        Paint paint3 = new Paint();
        // -16777216 is 0xFF000000, opaque black, for the caption background.
        paint3.setColor(-16777216);
        // Caption box width: the text plus 6 px padding on each side, matching the +6 text offset
        // below.
        float f3 = fMeasureText + 12.0f;
        CameraSide cameraSide = CommonUtils.zoneForOrNull(frameBuffer, sighting);
        FloatPoint cameraGeometry;
        ValuePair labelOrigin;
        // When the sighting falls in a known zone, the caption stays within that zone. x is
        // clamped so the box starts no earlier than the zone's x fraction and, where possible,
        // ends by half a frame width past it: with x = 0.5, width 1000, box 112 wide and left 980,
        // x = max(500, min(980, 888)) = 888. y is the greater of the zone's y fraction times
        // height and 34 px above the box.
        if (cameraSide != null && (cameraGeometry = CameraGeometry.cornerOffset(cameraSide)) != null) {
            float fMax = Math.max(cameraGeometry.y * height, f2 - 34.0f);
            float f5 = cameraGeometry.x;
            float frameWidth = width;
            labelOrigin = new ValuePair(Float.valueOf(Math.max(f5 * frameWidth, Math.min(f, (f5 + 0.5f) * frameWidth - f3))), Float.valueOf(fMax));
        } else {
            // Without a zone, the caption sits 34 px above the box at its left edge, clamped to
            // the top of the frame.
            labelOrigin = new ValuePair(Float.valueOf(f), Float.valueOf(Math.max(0.0f, f2 - 34.0f)));
        }
        float fFloatValue = ((Number) labelOrigin.first).floatValue();
        float fFloatValue2 = ((Number) labelOrigin.second).floatValue();
        // The background is 34 px tall; the text baseline at +25 (22 px text size plus 3) keeps
        // the glyphs inside it.
        canvas.drawRect(fFloatValue, fFloatValue2, f3 + fFloatValue, 34.0f + fFloatValue2, paint3);
        textPainter.ensureTypeface();
        if (TextPainter.typeface != null) {
            canvas.drawText(label, fFloatValue + 6.0f, fFloatValue2 + 22.0f + 3.0f, paint2);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 80; the bitmap is recycled right after compressing, so it must not be used once
        // the bytes are taken.
        bitmapCreateBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        bitmapCreateBitmap.recycle();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * Pages only when both offset and count are given; otherwise the whole list is returned. An
     * offset at or past the end gives the shared empty list, and a negative offset makes subList
     * throw. The end is summed as a long, so offset 10 with count Integer.MAX_VALUE clamps to the
     * size instead of overflowing. The result is a subList view backed by items.
     */
    public static final List sublistPage(List items, Integer offset, Integer num2) {
        if (offset != null && num2 != null) {
            if (offset.intValue() >= items.size()) {
                return EmptyLists.EMPTY;
            }
            items = items.subList(offset,
                    (int) Math.min(items.size(), (long) offset.intValue() + num2.intValue()));
        }
        return items;
    }

    /** A {"pending":true} JSON response; a 503 also carries Retry-After: 1. */
    public static final HttpResponse pendingResponse(int i) {
        byte[] bytes = "{\"pending\":true}".getBytes(TextCharsets.TEXT);
        // Only a 503 gets the Retry-After header; any other status gets an empty header map.
        Map map = i == 503 ? MapUtils.mapOf(new ValuePair("Retry-After", "1")) : EmptyMaps.EMPTY;
        return new HttpResponse(i, "application/json", bytes, null, map, 8);
    }

    /**
     * Parses the HTTP status line into its components.
     *
     * @param statusLine the status line to parse.
     * @return the parsed status line.
     */
    public static StatusLine parseStatusLine(String statusLine) throws ProtocolException {
        HttpVersion httpVersion = HttpVersion.HTTP_1_0;
        int i;
        // In the "HTTP/1.x " form, char 7 is the minor version (only 0 or 1 are accepted), char 8
        // must be a space and the code starts at index 9, so "HTTP/1.1 200 OK" gives HTTP_1_1, 200
        // and "OK".
        if (StringPrefixes.startsWith(statusLine, "HTTP/1.", false)) {
            i = 9;
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            int version = statusLine.charAt(7) - '0';
            if (version != 0) {
                if (version != 1) {
                    throw new ProtocolException("Unexpected status line: " + statusLine);
                }
                httpVersion = HttpVersion.HTTP_1_1;
            }
        } else {
            // The only other accepted prefix is "ICY "; the code then starts at index 4 and the
            // version stays HTTP_1_0.
            if (!StringPrefixes.startsWith(statusLine, "ICY ", false)) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            i = 4;
        }
        // Exactly three characters are taken as the status code.
        if (statusLine.length() < i + 3) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        int i2;
        try {
            String strSubstring = statusLine.substring(i, i + 3);
            i2 = Integer.parseInt(strSubstring);
        } catch (NumberFormatException unused) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        String message;
        // The reason phrase is optional, but if anything follows the code it must begin with a
        // space; "HTTP/1.0 404" gives an empty message.
        if (statusLine.length() > i + 3) {
            if (statusLine.charAt(i + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            message = statusLine.substring(i + 4);
        } else {
            message = "";
        }
        return new StatusLine(httpVersion, i2, message);
    }

    /**
     * Reads this stream to its end into a byte array. Doesn't close the stream.
     */
    public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
        // The buffer starts at 8192 bytes, or larger when available() reports more.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
        copyStream(inputStream, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * Returns the closest integer to this {@code double} value, limited to
     * {@link Integer#MIN_VALUE} and {@link Integer#MAX_VALUE}. NaN is rejected.
     */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Clamping first keeps the long from Math.round inside int range before the cast.
        if (value > 2.147483647E9d) {
            return Integer.MAX_VALUE;
        }
        if (value < -2.147483648E9d) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    /**
     * Math.round(float) already saturates to the int range; only NaN, which it would turn into 0,
     * needs rejecting.
     */
    public static int roundFloatToInt(float f) {
        if (Float.isNaN(f)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(f);
    }

    /**
     * Probes every listed entry. One that can't be reached is reported as
     * "unavailable" rather than left out of the list.
     */
    public static final ProbeResult collectPeerStatuses(EventStore eventStore, AccessHolder peerClient) {
        Iterable iterable = eventStore.listEvents(false);
        // Presized to the source size when it is a collection, otherwise to 10.
        ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (RecordedEvent recordedEvent : (Iterable<RecordedEvent>) iterable) {
            EventRecord status;
            try {
                // Only IOException is turned into an "unavailable" entry; any other exception
                // aborts the whole listing.
                status = new EventRecord(recordedEvent, peerClient.sourceFor(recordedEvent.id), null);
            } catch (IOException e) {
                status = new EventRecord(recordedEvent, null, "unavailable");
            }
            arrayList.add(status);
        }
        return new ProbeResult(arrayList, true, EmptySets.EMPTY);
    }

    /**
     * Finds the first counter for which SHA-256 over "nonce.binding." followed by
     * the counter starts with {@code bits} zero bits. Every 256 attempts it checks
     * for cancellation and gives up after 30 seconds.
     */
    public static final String solveProofOfWork(String nonce, String binding, int bits, int hashesPerCheck, String was, q0.a_2 cancelled) throws IOException,
            NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        // The "nonce.binding." prefix is fed to the digest before every counter.
        byte[] bytes = Strings.concat4(nonce, ".", binding, ".").getBytes(TextCharsets.TEXT);
        long jNanoTime = System.nanoTime();
        // hashesPerCheck caps the attempts: counters 0 to hashesPerCheck-1 are tried, and if none
        // qualifies an IOException is thrown.
        for (int i = 0; i < hashesPerCheck; i++) {
            if ((i & 255) == 0) {
                cancelled.get();
                // The 30 s limit (3×10^10 ns) runs from the start of the search and is checked
                // only at counters 0, 256, 512 and so on.
                if (System.nanoTime() - jNanoTime >= 30000000000L) {
                    throw new IOException(was.concat(" timed out"));
                }
            }
            instance.update(bytes);
            byte[] bytes2 = String.valueOf(i).getBytes(TextCharsets.DIGITS);
            // digest(bytes) adds the counter's digits, finishes the hash and resets the digest, so
            // each attempt hashes the prefix plus one counter afresh.
            byte[] bArrDigest = instance.digest(bytes2);
            int remainingBits = bits;
            int i2 = 0;
            // Skips whole zero bytes while at least 8 required bits remain.
            for (; remainingBits >= 8 && bArrDigest[i2] == 0; remainingBits -= 8, i2++) {}
            // The leftover bits are tested against the top of the next byte. With bits = 12, byte
            // 0 must be 0 and the top 4 bits of byte 1 must be 0. With bits = 0, counter "0" is
            // returned at once.
            if (remainingBits == 0 || remainingBits < 8 && (bArrDigest[i2] & 0xff) >>> 8 - remainingBits == 0) {
                return String.valueOf(i);
            }
        }
        throw new IOException(was.concat(" could not be solved"));
    }

    /**
     * Canonicalises a host: IPv6 literals, bracketed or not, come back in their
     * shortest text form; other names as lower-case ASCII. Invalid input gives null.
     */
    public static final String toCanonicalHost(String str) {
        int i = 0;
        // Any colon sends the host down the IPv6 path, with or without surrounding brackets.
        boolean hasColon = StringUtils.containsText(str, ":", false);
        int longestRunStart = -1;
        if (hasColon) {
            InetAddress address;
            if (StringPrefixes.startsWith(str, "[", false) && StringPrefixes.endsWith(str, "]", false)) {
                address = parseIpv6Address(str, 1, str.length() - 1);
            } else {
                address = parseIpv6Address(str, 0, str.length());
            }
            if (address != null) {
                byte[] addressBytes = address.getAddress();
                if (addressBytes.length == 16) {
                    // Longest run of at least two zero groups, written as "::"
                    int longestRunLength = 0;
                    int runEnd;
                    // Scans group by group for zero runs; only runs of at least two groups (4
                    // bytes) count, and on a tie the earliest wins. 1:0:0:2:0:0:0:3 compresses the
                    // run at byte 8 and becomes "1:0:0:2::3".
                    for (int runStart = 0; runStart < addressBytes.length; runStart = runEnd + 2) {
                        for (runEnd = runStart; runEnd < 16 && addressBytes[runEnd] == 0 && addressBytes[runEnd + 1] == 0; runEnd += 2) {}
                        int runLength = runEnd - runStart;
                        if (runLength > longestRunLength && runLength >= 4) {
                            longestRunStart = runStart;
                            longestRunLength = runLength;
                        }
                    }
                    Buffer2 buffer = new Buffer2();
                    while (i < addressBytes.length) {
                        // The run is written as one ':' that, together with the separator written
                        // before the next group, forms "::". A run reaching the end gets its
                        // second ':' here, so "1::" and "::1" both come out right.
                        if (i == longestRunStart) {
                            buffer.writeByte(58);
                            i += longestRunLength;
                            if (i == 16) {
                                buffer.writeByte(58);
                            }
                            continue;
                        }
                        if (i > 0) {
                            buffer.writeByte(58);
                        }
                        byte high = addressBytes[i];
                        byte[] byteTable = Defaults.byteTable;
                        // Joins the two bytes into one 16-bit group value.
                        buffer.writeHex((high & 0xff) << 8 | addressBytes[i + 1] & 0xff);
                        i += 2;
                    }
                    return buffer.readText();
                }
                if (addressBytes.length != 4) {
                    throw new AssertionError("Invalid IPv6 address: '" + str + "'");
                }
                return address.getHostAddress();
            }
            // A literal that fails to parse as IPv6 gives null.
            return null;
        }
        String strM0 = null;
        try {
            // IDN.toASCII turns international names into their ASCII form and throws
            // IllegalArgumentException for invalid ones, which becomes null below.
            String ascii = IDN.toASCII(str);
            Locale locale = Locale.US;
            String lowerCase = ascii.toLowerCase(locale);
            // An empty result stays null. So does any control character, any non-ASCII character,
            // or any character that the lookup finds in the delimiter set.
            if (lowerCase.length() != 0) {
                int length2 = lowerCase.length();
                int i2 = 0;
                while (true) {
                    if (i2 >= length2) {
                        strM0 = lowerCase;
                        break;
                    }
                    char cCharAt2 = lowerCase.charAt(i2);
                    if (cCharAt2 <= 31 || cCharAt2 >= 127 || StringUtils.indexOfChar(" #%/:?@[\\]", cCharAt2, 0, 6) != -1) {
                        break;
                    }
                    i2++;
                }
            }
            return strM0;
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    /**
     * Accepts a bare hostname, optionally with "https://" and a trailing slash, and
     * returns it as lower-case ASCII. A port, path, user info, query, fragment or an
     * all-numeric name is rejected.
     */
    public static final String normalizeHostname(String str) {
        // Trims the input and drops one trailing "/"; a second slash is left in the path and
        // causes a rejection.
        String strM0 = StringUtils.removeSuffix(StringUtils.trim(str).toString(), "/");
        int i;
        URI uri;
        try {
            i = 0;
            // A scheme is added only when none is present, so the host parses as a URI authority;
            // any scheme other than https is rejected below.
            uri = new URI(!StringUtils.containsText(strM0, "://", false) ? "https://".concat(strM0) : strM0);
        } catch (URISyntaxException unused) {
            throw new IllegalArgumentException("Enter a hostname such as car.example.com");
        }
        if (Objects.equals(uri.getScheme(), "https") && uri.getRawUserInfo() == null && uri.getPort() == -1
                && uri.getRawQuery() == null && uri.getRawFragment() == null) {
            String rawPath = uri.getRawPath();
            if (rawPath == null || rawPath.length() == 0) {
                // A host that URI can't parse as a server name comes back null, becomes "" and
                // fails the length check.
                String hostname = uri.getHost();
                String ascii = IDN.toASCII(hostname == null ? "" : hostname);
                Locale locale = Locale.US;
                String lowerCase = Strings.lowerCase(locale, "US", ascii, locale, "toLowerCase(...)");
                int length = lowerCase.length();
                labels: {
                    // The whole name must be 4 to 253 characters and contain at least one dot.
                    if (4 <= length && length < 254 && StringUtils.containsChar(lowerCase, '.')) {
                        List list = StringUtils.splitOn(lowerCase, new char[]{'.'}, 0, 6);
                        if (!list.isEmpty()) {
                            for (String part : (List<String>) list) {
                                int partLength = part.length();
                                // Each label must be 1 to 63 characters of letters, digits and
                                // inner hyphens; an empty label from "a..b" or a trailing dot
                                // fails.
                                if (1 <= partLength && partLength < 64) {
                                    Pattern pattern = Pattern.compile("[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
                                    if (pattern.matcher(part).matches()) {
                                        continue;
                                    }
                                }
                                break labels;
                            }
                        }
                        for (; i < lowerCase.length(); i++) {
                            char charAt = lowerCase.charAt(i);
                            if (!Character.isDigit(charAt) && charAt != '.') {
                                return lowerCase;
                            }
                        }
                    }
                }
                throw new IllegalArgumentException("Enter a hostname such as car.example.com");
            }
        }
        throw new IllegalArgumentException("Enter a hostname such as car.example.com");
    }

    /**
     * Accepts only standard Base64 of 32 to 2048 characters that decodes to a JSON object whose
     * "a", "t" and "s" values are non-empty; missing keys read as empty. Bad Base64 or JSON gives
     * false rather than throwing.
     */
    public static final boolean isValidPayload(String str) {
        if (str.length() < 32) {
            return false;
        }
        if (str.length() >= 2049) {
            return false;
        }
        try {
            byte[] bArrDecode2 = Base64.getDecoder().decode(str);
            JSONObject jSONObject = new JSONObject(new String(bArrDecode2, TextCharsets.TEXT));
            String optString = jSONObject.optString("a");
            if (optString.length() <= 0) {
                return false;
            }
            String optString2 = jSONObject.optString("t");
            if (optString2.length() <= 0) {
                return false;
            }
            String optString3 = jSONObject.optString("s");
            return optString3.length() > 0;
        } catch (IllegalArgumentException unused) {
            return false;
        } catch (JSONException unused2) {
            return false;
        }
    }

    /**
     * "mounted" reflects whether a volume is present; the sizes are added only when both volume
     * and usage are given. otherUsedMb is whatever total space is not free, recordings or events,
     * floored at 0: total 32000, free 10000, recordings 15000 and events 5000 give 2000.
     */
    public static final JSONObject storageJson(String location, CameraEntry volume, SizePair usage) throws JSONException {
        JSONObject object = new JSONObject().put("location", location).put("mounted", volume != null);
        if (volume != null) {
            int totalMb = volume.totalMb;
            int freeMb = volume.freeMb;
            if (usage != null) {
                int surveillanceUsedMb = usage.eventsMb;
                int recordingUsedMb = usage.recordingsMb;
                object.put("freeMb", freeMb);
                object.put("totalMb", totalMb);
                object.put("recordingUsedMb", recordingUsedMb);
                object.put("surveillanceUsedMb", surveillanceUsedMb);
                object.put("otherUsedMb", Math.max(0, totalMb - freeMb - recordingUsedMb - surveillanceUsedMb));
            }
        }
        return object;
    }

    /**
     * A null array means the volumes are not known yet: "pending" is set and an empty list is
     * stored. Otherwise any existing "pending" key is left as is. The same object is returned,
     * since put returns it.
     */
    public static final JSONObject volumesJson(JSONObject view, JSONArray jSONArray) throws JSONException {
        if (jSONArray == null) {
            view.put("pending", true);
            jSONArray = new JSONArray();
        }
        JSONObject jSONObjectPut = view.put("volumes", jSONArray);
        return jSONObjectPut;
    }

    /**
     * Generic erasure makes the cast unchecked, so the original Throwable, checked or not, is
     * rethrown unchanged without being declared. The return type only lets callers write "throw
     * sneakyThrow(e)"; it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
