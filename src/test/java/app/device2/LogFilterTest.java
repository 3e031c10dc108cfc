package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

// The report's log excerpt: camera lines (any case), power lines only on request, in log order, capped by bytes.
public class LogFilterTest {
    private static final List<String> LOG = Arrays.asList(
            "01 I CarPowerBinder: onPowerSTRChanged 3",
            "02 E CameraService: open failed",
            "03 D TcpSocketImpl: CarPowerBinder ping",
            "04 I Launcher: idle",
            "05 W bydcamera: frame timeout",
            "06 I PowerStateHAL: CameraService busy");

    @Test
    public void picksCameraLinesAndOptionallyPowerLinesInOrder() {
        assertEquals(Arrays.asList(LOG.get(1), LOG.get(4), LOG.get(5)), LogFilter.filterLines(LOG, false));
        // A power line that is also a camera line is picked once; TcpSocketImpl lines never.
        assertEquals(Arrays.asList(LOG.get(0), LOG.get(1), LOG.get(4), LOG.get(5)), LogFilter.filterLines(LOG, true));
    }

    @Test
    public void keepsTheLastThreeHundredCameraLines() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 350; i++) {
            lines.add(i + " cameraservice");
        }
        List<?> picked = LogFilter.filterLines(lines, false);
        assertEquals(300, picked.size());
        assertEquals("50 cameraservice", picked.get(0));
    }

    @Test
    public void trimDropsWholeSectionsFromTheFront() {
        StringBuilder big = new StringBuilder("=== first\n");
        for (int i = 0; i < 200000; i++) {
            big.append('x');
        }
        big.append("\n=== second\n");
        for (int i = 0; i < 100000; i++) {
            big.append('y');
        }
        String trimmed = LogFilter.trimToLimit(big.toString());
        assertTrue(trimmed.startsWith("=== second\n"));
        assertEquals("short text stays", LogFilter.trimToLimit("short text stays"));
        // No header left: the tail of 131072 characters is kept.
        char[] plain = new char[300000];
        Arrays.fill(plain, 'z');
        assertEquals(131072, LogFilter.trimToLimit(new String(plain)).length());
    }

    @Test(timeout = 10000)
    public void trimEndsOnMultiByteTextWithoutHeaders() {
        // 131072 characters of three bytes each are still over the limit: half of them is kept.
        char[] euros = new char[131072];
        Arrays.fill(euros, '\u20ac');
        assertEquals(65536, LogFilter.trimToLimit(new String(euros)).length());
    }
}
