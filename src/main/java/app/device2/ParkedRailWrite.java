// One parked-rail write the firmware needs: the feature id, and whether it goes to BYD's power device (true) or to
// its special device (false).
package app.device2;

public final class ParkedRailWrite {
    public final int id;
    public final boolean power;

    public ParkedRailWrite(int id, boolean power) {
        this.id = id;
        this.power = power;
    }
}
