// The probes of one host for the network report: a small request, a 4 KB send, a download and a retry
// with smaller packets; any may be missing. The last argument is the Kotlin default-argument mask.
package app.strike2;

public final class HostProbe {
    public final ProbeAttempt small;
    public final ProbeAttempt largeSend;
    public final ProbeAttempt download;
    public final ProbeAttempt smaller;

    public HostProbe(ProbeAttempt small, ProbeAttempt largeSend, ProbeAttempt download, ProbeAttempt smaller, int mask) {
        this.small = (mask & 1) != 0 ? null : small;
        this.largeSend = (mask & 2) != 0 ? null : largeSend;
        this.download = (mask & 4) != 0 ? null : download;
        this.smaller = (mask & 8) != 0 ? null : smaller;
    }
}
