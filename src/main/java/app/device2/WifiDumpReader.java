// Function reference for the Wi-Fi trace: reads `dumpsys wifi` and gives its summary as trace lines, or no lines
// when the dump cannot be had.
package app.device2;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WifiDumpReader extends FunctionReferenceImpl implements Function0 {
    public static final WifiDumpReader WIFI_DUMP = new WifiDumpReader(0, WifiLogParser.class, "wifiDump", "wifiDump()Ljava/util/List;", 1);

    public WifiDumpReader(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        List dump = DiagnosticsUtil.runCommand("dumpsys", "wifi");
        ArrayList<String> lines = new ArrayList<>();
        if (dump == null) return lines;
        String text = String.join("\n", (List<String>) dump);
        lines.add("  " + WifiLogParser.describeNetwork(WifiLogParser.parseDump(text)));
        return lines;
    }
}
