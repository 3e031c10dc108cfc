// The USB device found behind a card volume, with the identity it was matched by.
package app.storage;

import android.hardware.usb.UsbDevice;

public final class UsbStorageSelection {
    public final UsbStorageIdentity identity;
    public final UsbDevice device;

    public UsbStorageSelection(UsbStorageIdentity identity, UsbDevice device) {
        this.identity = identity;
        this.device = device;
    }
}
