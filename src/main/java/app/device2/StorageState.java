// What the storage trace compares between two readings: the car's ACC, the car's SD-card flag (sys.byd.isSDExist),
// the mounted cards and the USB devices present.
package app.device2;

import java.util.Objects;
import java.util.Set;

public final class StorageState {
    public final Boolean accOn;
    public final String cardFlag;
    public final Set mounted;
    public final Set usb;

    public StorageState(Boolean accOn, String cardFlag, Set mounted, Set usb) {
        this.accOn = accOn;
        this.cardFlag = cardFlag;
        this.mounted = mounted;
        this.usb = usb;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StorageState)) return false;
        StorageState o = (StorageState) other;
        return Objects.equals(accOn, o.accOn) && Objects.equals(cardFlag, o.cardFlag) && Objects.equals(mounted, o.mounted)
                && Objects.equals(usb, o.usb);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accOn, cardFlag, mounted, usb);
    }

    @Override
    public String toString() {
        return "StorageState(accOn=" + accOn + ", cardFlag=" + cardFlag + ", mounted=" + mounted + ", usb=" + usb + ")";
    }
}
