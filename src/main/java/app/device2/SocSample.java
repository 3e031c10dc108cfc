// One battery sample of the drive log: its time, the charge in percent, and the 12 V battery's volts with the
// lowest and highest reading since the last sample; each reading null when the car gave none.
package app.device2;

public final class SocSample {
    public final long timeMs;
    public final Integer percent;
    public final Double volts;
    public final Double minVolts;
    public final Double maxVolts;

    public SocSample(long timeMs, Integer percent, Double volts, Double minVolts, Double maxVolts) {
        this.timeMs = timeMs;
        this.percent = percent;
        this.volts = volts;
        this.minVolts = minVolts;
        this.maxVolts = maxVolts;
    }
}
