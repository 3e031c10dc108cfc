// Reading /proc and the thermal sensors: the CPU shares between two readings, the sensor types that count as the
// chip's temperature, and the whitespace that splits /proc lines.
package app.device;

public final class ProcParser {
    public static final x0.i_2 sensorPattern = new x0.i_2("cpu|soc|tsens|cluster|gpu");
    public static final x0.i_2 whitespacePattern = new x0.i_2("\\s+");

    private ProcParser() {
    }

    // Null when no CPU time passed between the readings.
    public static final DoublePair cpuUsage(Snapshot previous, Snapshot reading) {
        long total = reading.total - previous.total;
        if (total <= 0) return null;
        long idle = reading.idle - previous.idle;
        long process = reading.process - previous.process;
        double busy = Math.max(0d, Math.min(100d, (total - idle) * 100d / total));
        double strike = Math.max(0d, Math.min(100d, process * 100d / total));
        return new DoublePair(busy, strike);
    }
}
