// A host the network report probes: its label, the URL asked for, and whether one probe (the download)
// replaces the small, 4 KB-send and smaller-packet probes.
package app.strike2;

public final class ProbeTarget {
    public final String name;
    public final String address;
    public final boolean singleProbe;

    public ProbeTarget(String name, String address, boolean singleProbe) {
        this.name = name;
        this.address = address;
        this.singleProbe = singleProbe;
    }
}
