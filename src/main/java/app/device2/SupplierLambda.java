// No-argument lambdas merged into one class; kind selects the body.
package app.device2;

import java.io.File;

public final class SupplierLambda implements q0.a_2 {
    public final int kind;

    public SupplierLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 14: {
                // CardWatchdog: whether any USB device (a port entry such as "1-1.2") is attached; null when
                // /sys/bus/usb/devices cannot be listed.
                String[] devices = new File("/sys/bus/usb/devices").list();
                if (devices == null) return null;
                for (String device : devices) {
                    if (UsbReaderInfo.USB_PORT_PATTERN.e(device)) return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            default:
                throw new IllegalArgumentException("no supplier of kind " + this.kind);
        }
    }
}
