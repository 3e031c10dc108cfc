// Two shares in percent: how busy the CPU was and how much of it Strike's process used.
package app.device;

public final class DoublePair {
    public final double first;
    public final double second;

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }
}
