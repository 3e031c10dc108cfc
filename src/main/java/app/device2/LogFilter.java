/*
 * Selects log lines by regular expression and trims long report text to a byte limit. filterLines
 * works on line indices first, so both selections can be combined before mapping back to text.
 * trimToLimit cuts from the front and prefers dropping whole "=== " sections.
 */
package app.device2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class LogFilter {
    /**
     * Matches camera service and camera HAL tags and native crash lines containing "Fatal signal".
     */
    public static final x0.i_2 adbPattern = new x0.i_2("bmmcam|avmcamera|com\\.byd\\.avc|cameramanager|cameraservice|auto_camera|bydcamera|Fatal signal|camera.?server|qcarcam|\\bais(_[a-z]+)?\\b", 0);
    /**
     * Matches car power, suspend, garage mode, display state and camera provider tags.
     */
    public static final x0.i_2 carPattern = new x0.i_2("\\b(TsCarPower|CarPowerBinder|M_STR_CAR\\.POWER|M_STR_CarPowerManager|M_STR_libsuspend|M_STR_GarageMode|PowerStateHAL|AVM_SERVICE|com\\.ts\\.avm|EvsHal|VideoCatCameraHAL|ais_v4l2_proxy|CameraProviderManager|camera\\.provider@[\\d.]+-service)\\b|M_STR_DISPLAY: (Requesting new screen state|setDisplayState)|onPowerSTRChanged");
    /**
     * Lines mentioning TcpSocketImpl are left out of the power selection even when carPattern
     * matches them.
     */
    public static final x0.i_2 tcpPattern = new x0.i_2("TcpSocketImpl");

    public static final ArrayList filterLines(List<String> lines, boolean includePower) {
        u0.a_2 indices = e0.n_2.u(lines);
        // Collects indices, not text, of the lines that match adbPattern.
        ArrayList adbLines = new ArrayList();
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            Object index = iterator.next();
            int it = ((Number) index).intValue();
            if (adbPattern.a((CharSequence) lines.get(it))) {
                adbLines.add(index);
            }
        }
        List adbLines2 = e0.m_2.i0(adbLines, 300);
        // When includePower is false, only the adbPattern selection is returned.
        if (includePower) {
            u0.a_2 allIndices = e0.n_2.u(lines);
            ArrayList carIndices = new ArrayList();
            Iterator iterator2 = allIndices.iterator();
            while (iterator2.hasNext()) {
                Object index = iterator2.next();
                int it2 = ((Number) index).intValue();
                // A line already matched by adbPattern is skipped here, so no line is picked by
                // both passes.
                if (!adbPattern.a((CharSequence) lines.get(it2)) && carPattern.a((CharSequence) lines.get(it2)) && !tcpPattern.a((CharSequence) lines.get(it2))) {
                    carIndices.add(index);
                }
            }
            List carIdx = e0.m_2.i0(carIndices, 200);
            Iterable merged = e0.m_2.e0(e0.m_2.a0(adbLines2, carIdx));
            ArrayList result = new ArrayList(e0.o_2.C(merged));
            Iterator mergedIterator = merged.iterator();
            while (mergedIterator.hasNext()) {
                Number it3 = (Number) mergedIterator.next();
                result.add(lines.get(it3.intValue()));
            }
            return result;
        }
        ArrayList result = new ArrayList(e0.o_2.C(adbLines2));
        Iterator adbIterator = adbLines2.iterator();
        while (adbIterator.hasNext()) {
            Number it4 = (Number) adbIterator.next();
            result.add(lines.get(it4.intValue()));
        }
        return result;
    }

    public static final String trimToLimit(String text) {
        String out = text;
        // Drops whole sections from the front until the text fits the byte limit
        while (true) {
            byte[] byteArray = out.getBytes(x0.a_2.a);
            // Size is counted in bytes of the x0.a_2.a encoding, so characters that encode to
            // several bytes use up more of the 262144 limit.
            if (byteArray.length <= 262144) {
                return out;
            }
            int nextSection = x0.l_2.L(out, "\n=== ", 1, false, 4);
            if (nextSection < 0) {
                // With no further header, it keeps the last 131072 characters (or the last half when
                // already that short), then re-checks the byte size.
                int length = out.length();
                // Example: a 200000-character text keeps its last 131072 characters, while a
                // 100000-character text still over the byte limit keeps its last 50000.
                out = out.substring(length - (length > 131072 ? 131072 : length / 2));
            } else {
                // Cutting at nextSection + 1 drops the newline and keeps the next section starting
                // with its "=== " header.
                out = out.substring(nextSection + 1);
            }
        }
    }
}
