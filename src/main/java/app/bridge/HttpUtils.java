package app.bridge;

import app.camera.CameraGeometry;
import app.camera.CameraSide;
import app.camera.CameraView;
import app.camera.IntPair;
import app.strike2.CommonUtils;
import app.notice.NoticeStrings;
import app.vehicle.RecorderAction;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils {

    public static final Object LOCK = new Object();

    public static final HttpResponse error(String str, int i, int i2) throws JSONException {
        String string = new JSONObject().put("ok", false).put("error", str).put("retryAfterSeconds", i2).toString();
        r0.h_2.d(string, "toString(...)");
        byte[] bytes = string.getBytes(x0.a_2.a);
        r0.h_2.d(bytes, "getBytes(...)");
        Map map;
        if (i2 > 0) {
            map = e0.z_2.o(new d0.b_2("Retry-After", String.valueOf(i2)));
        } else {
            map = e0.w_2.b;
        }
        return new HttpResponse(i, "application/json", bytes, null, map, 8);
    }

    public static boolean waitForCondition(q0.a_2 supplier, RecorderAction action) throws InterruptedException {
        r0.h_2.e(supplier, "active");
        boolean bool = true;
        long millis = SystemClock.elapsedRealtime() + 30000;
        while (((Boolean) supplier.a()).booleanValue() && SystemClock.elapsedRealtime() <= millis) {
            if (((Boolean) action.d(Boolean.valueOf(bool))).booleanValue()) {
                return ((Boolean) supplier.a()).booleanValue();
            }
            long remaining = millis - SystemClock.elapsedRealtime();
            if (!((Boolean) supplier.a()).booleanValue() || remaining <= 0) {
                break;
            }
            Thread.sleep(Math.min(500, remaining));
            bool = false;
        }
        return false;
    }

    public static final String readLine(BufferedReader bufferedReader) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (sb.length() <= 8192) {
            int read = bufferedReader.read();
            if (read < 0) {
                if (sb.length() == 0) {
                    return null;
                }
                throw new IOException("Incomplete header");
            } else if (read == 10) {
                String sb2 = sb.toString();
                r0.h_2.d(sb2, "toString(...)");
                return x0.l_2.X(sb2, "\r");
            } else {
                sb.append((char) read);
            }
        }
        throw new BadRequestException("Header too long");
    }

    public static final String getCookie(String str, String str2) {
        if (str == null) {
            return null;
        }
        Iterator it = x0.l_2.b0(str, new char[]{';'}, 0, 6).iterator();
        while (it.hasNext()) {
            String obj = x0.l_2.n0((String) it.next()).toString();
            int K = x0.l_2.K(obj, '=', 0, 6);
            if (K >= 0) {
                String substring = obj.substring(0, K);
                r0.h_2.d(substring, "substring(...)");
                if (substring.equals(str2)) {
                    String substring2 = obj.substring(K + 1);
                    r0.h_2.d(substring2, "substring(...)");
                    if (substring2.length() == 0) {
                        return null;
                    }
                    return substring2;
                }
            }
        }
        return null;
    }

    public static final HttpResponse lockedResponse() {
        byte[] bytes = "Locked".getBytes(x0.a_2.a);
        r0.h_2.d(bytes, "getBytes(...)");
        return new HttpResponse(403, "text/plain; charset=utf-8", bytes, null, null, 24);
    }

    public static final String getFormValue(String str, String str2) {
        try {
            r0.h_2.e(str, "body");
            for (String str3 : (List<String>) x0.l_2.b0(str, new char[]{'&'}, 0, 6)) {
                int K = x0.l_2.K(str3, '=', 0, 6);
                if (K >= 0) {
                    String substring = str3.substring(0, K);
                    r0.h_2.d(substring, "substring(...)");
                    if (r0.h_2.a(URLDecoder.decode(substring, "UTF-8"), str2)) {
                        String substring2 = str3.substring(K + 1);
                        r0.h_2.d(substring2, "substring(...)");
                        return URLDecoder.decode(substring2, "UTF-8");
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static final byte[] buildFrameHeader(int i, int i2) {
        if (i2 <= 125) {
            return new byte[]{(byte) (i | 128), (byte) i2};
        } else if (i2 <= 65535) {
            return new byte[]{(byte) (i | 128), 126, (byte) (i2 >> 8), (byte) i2};
        } else {
            return new byte[]{(byte) (i | 128), 127, 0, 0, 0, 0, (byte) (i2 >> 24), (byte) (i2 >> 16), (byte) (i2 >> 8), (byte) i2};
        }
    }

    public static final boolean isLanguagePath(String str) {
        if (str.equals("")) {
            return true;
        }
        if (str.equals("")) {
            return true;
        }
        List list = NoticeStrings.SUPPORTED_LANGUAGES;
        if (list == null || list.isEmpty()) {
            return false;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (str.equals("/lang/" + ((String) it.next()) + ".js")) {
                return true;
            }
        }
        return false;
    }

    public static final JSONObject clampCameraSize(JSONObject jSONObject) {
        try {
            CameraView b;
            if (!(jSONObject == null || (b = CameraGeometry.layoutFromName(jSONObject.optString("cameraLayout"))) == null)) {
                int optInt = jSONObject.optInt("width");
                int optInt2 = jSONObject.optInt("height");
                if (2 <= optInt && optInt < 16385 && 2 <= optInt2 && optInt2 < 16385) {
                    IntPair c = CameraGeometry.scaleToFit(CameraGeometry.frameSizeFor(CameraSide.ALL, optInt, optInt2, b), 1280, 960);
                    return new JSONObject().put("cameraLayout", jSONObject.getString("cameraLayout")).put("width", c.first).put("height", c.second);
                }
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static final HttpResponse pinLockedResponse() {
        byte[] bytes = "Locked".getBytes(x0.a_2.a);
        r0.h_2.d(bytes, "getBytes(...)");
        Map map = e0.z_2.o(new d0.b_2("X-Strike-Lock", "pin"));
        return new HttpResponse(403, "text/plain; charset=utf-8", bytes, null, map, 8);
    }

    public static final String getQueryParam(String str, String str2) {
        String str3 = (String) e0.m_2.Q(x0.l_2.b0(str, new char[]{' '}, 0, 6), 1);
        if (str3 == null || !x0.l_2.E(str3, '?')) {
            return null;
        }
        String f0 = x0.l_2.f0(str3, '?', str3);
        for (String str4 : (List<String>) x0.l_2.b0(x0.l_2.j0(f0, '#', f0), new char[]{'&'}, 0, 6)) {
            if (x0.l_2.j0(str4, '=', str4).equals(str2)) {
                String f02 = x0.l_2.f0(str4, '=', "");
                if (f02.length() == 0) {
                    return null;
                }
                return f02;
            }
        }
        return null;
    }

    public static final u0.f_2 parseByteRange(long j, String str) {
        if (str != null && j > 0) {
            String obj = x0.l_2.n0(x0.l_2.g0(str, "bytes=", "")).toString();
            if (!(obj.length() == 0 || x0.l_2.E(obj, ','))) {
                int K = x0.l_2.K(obj, '-', 0, 6);
                if (K >= 0) {
                    String substring = obj.substring(0, K);
                    r0.h_2.d(substring, "substring(...)");
                    String substring2 = obj.substring(K + 1);
                    r0.h_2.d(substring2, "substring(...)");
                    if (substring.length() == 0) {
                        Long t = x0.s_2.t(substring2);
                        if (t != null) {
                            long longValue = ((Number) t).longValue();
                            if (longValue > 0) {
                                return new u0.f_2(Math.max(0, j - longValue), j - 1);
                            }
                        }
                    } else {
                        Long t2 = x0.s_2.t(substring);
                        if (t2 != null) {
                            long longValue2 = ((Number) t2).longValue();
                            if (longValue2 >= 0 && longValue2 < j) {
                                long j2;
                                if (substring2.length() == 0) {
                                    j2 = j - 1;
                                } else {
                                    Long t3 = x0.s_2.t(substring2);
                                    if (t3 == null) {
                                        return null;
                                    }
                                    j2 = ((Number) t3).longValue();
                                }
                                if (j2 >= longValue2) {
                                    return new u0.f_2(longValue2, Math.min(j2, j - 1));
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static final String readChunkedBody(BufferedReader bufferedReader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            String readLine = readLine(bufferedReader);
            if (readLine != null) {
                Integer q = x0.s_2.q(16, x0.l_2.n0(x0.l_2.j0(readLine, ';', readLine)).toString());
                if (q == null || q.intValue() < 0) {
                    throw new BadRequestException("Invalid chunk size");
                } else if (q.intValue() == 0) {
                    break;
                } else if (sb.length() + q.intValue() > 4096) {
                    throw new BadRequestException("Body too large");
                } else {
                    char[] cArr = new char[q.intValue()];
                    int i2 = 0;
                    while (i2 < q.intValue()) {
                        int read = bufferedReader.read(cArr, i2, q.intValue() - i2);
                        if (read >= 0) {
                            i2 += read;
                        } else {
                            throw new IOException("Incomplete request body");
                        }
                    }
                    sb.append(cArr);
                    String readLine2 = readLine(bufferedReader);
                    if (readLine2 == null) {
                        throw new IOException("Incomplete request body");
                    } else if (readLine2.length() > 0) {
                        throw new BadRequestException("Invalid chunk end");
                    }
                }
            } else {
                throw new IOException("Incomplete request body");
            }
        }
        while (true) {
            String readLine3 = readLine(bufferedReader);
            if (readLine3 == null) {
                throw new IOException("Incomplete request body");
            } else if (readLine3.length() == 0) {
                String sb2 = sb.toString();
                r0.h_2.d(sb2, "toString(...)");
                return sb2;
            } else {
                i += readLine3.length();
                if (i > 4096) {
                    throw new BadRequestException("Invalid trailers");
                }
            }
        }
    }

    public static final boolean requiresUnlock(String str, String str2, boolean z) {
        return z && ResponseFactory.normalizePath(str2) == null && !str2.equals("/favicon.png") && !str2.equals("/img/wordmark.webp") && !isLanguagePath(str2) && !x0.t_2.B(str2, "/css/", false) && !x0.t_2.B(str2, "/js/", false) && (!str2.equals("/api/security") || !str.equals("GET")) && (!str2.equals("/api/security/unlock") || !str.equals("POST"));
    }

    public static final String requestPath(String str) {
        String str2 = (String) e0.m_2.Q(x0.l_2.b0(str, new char[]{' '}, 0, 6), 1);
        if (str2 == null) {
            return null;
        }
        String j0 = x0.l_2.j0(str2, '?', str2);
        String j02 = x0.l_2.j0(j0, '#', j0);
        if (x0.t_2.B(j02, "/", false)) {
            return j02;
        }
        return null;
    }

    public static final boolean isSameHostUrl(String str, String str2) {
        if (str2 == null) {
            return true;
        }
        try {
            URI uri = new URI(str2);
            String scheme = uri.getScheme();
            if (!e0.f0_2.g(new String[]{"http", "https"}).contains(scheme) || uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
                return false;
            }
            String rawPath = uri.getRawPath();
            if ((rawPath == null || rawPath.length() == 0) && str.equalsIgnoreCase(uri.getRawAuthority())) {
                return true;
            }
            return false;
        } catch (URISyntaxException unused) {
            return false;
        }
    }

    public static final void trimFile(File file) throws IOException {
        if (file.length() <= 5242880) {
            return;
        }
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        try {
            byte[] bArr = new byte[2097152];
            randomAccessFile.seek(randomAccessFile.length() - ((long) 2097152));
            randomAccessFile.readFully(bArr);
            int i = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= 2097152) {
                    break;
                } else if (10 == bArr[i2]) {
                    i = i2;
                    break;
                } else {
                    i2++;
                }
            }
            int i3 = i + 1;
            randomAccessFile.seek(0);
            int i4 = 2097152 - i3;
            randomAccessFile.write(bArr, i3, i4);
            randomAccessFile.setLength((long) i4);
        } catch (Throwable th) {
            CommonUtils.closeSafely(randomAccessFile, th);
            throw th;
        }
        randomAccessFile.close();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
