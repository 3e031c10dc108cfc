// Which reader holds a card: the card's mount in /proc/mounts, its block device in /sys/dev/block, and the USB port
// (with the reader's maker and product) that device hangs off.
package app.device2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UsbReaderInfo {
    // The vold block device of a volume, e.g. "/dev/block/vold/public:8,1": groups are major and minor.
    public static final x0.i_2 DEVICE_PATTERN = new x0.i_2("^/dev/block/vold/(?:public|private):(\\d+),(\\d+)$");
    // A USB port path part under /sys/devices, e.g. "1-1" or "1-1.4".
    public static final x0.i_2 USB_PORT_PATTERN = new x0.i_2("^\\d+-\\d+(?:\\.\\d+)*$");

    private UsbReaderInfo() {
    }

    // The fields of the /proc/mounts line that mounts the card behind path (its /mnt/media_rw mount), or null.
    public static final List findMountEntry(String path, List mountLines) {
        if (mountLines == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        String rawMount = "/mnt/media_rw/" + name;
        for (Object line : mountLines) {
            List<String> fields = Arrays.asList(((String) line).trim().split("\\s+"));
            if (fields.size() >= 2 && (fields.get(1).equals(rawMount) || fields.get(1).equals(path))
                    && DEVICE_PATTERN.e(fields.get(0))) {
                return fields;
            }
        }
        return null;
    }

    // The real path behind a /sys link, or null when it cannot be resolved.
    public static final String resolvePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    // "<maker> <product> on USB port <port>" for a card held by a USB reader, "SD card slot" for one in the head
    // unit's own slot, or null when the card is not mounted.
    public static final String describeUsbReader(String cardName) {
        List mountLines;
        try {
            mountLines = n0.c_2.u(new File("/proc/mounts"));
        } catch (IOException e) {
            return null;
        }
        List entry = findMountEntry(cardName, mountLines);
        if (entry == null) return null;
        x0.f_2 match = DEVICE_PATTERN.b((String) entry.get(0));
        if (match == null) return null;
        List groups = (List) match.a();
        String device = resolvePath(new File("/sys/dev/block/" + groups.get(1) + ":" + groups.get(2)));
        if (device == null) return null;
        String port = null;
        for (String part : device.split("/")) {
            if (USB_PORT_PATTERN.e(part)) port = part;
        }
        if (port == null) return "SD card slot";
        ArrayList<String> names = new ArrayList<>();
        for (String attribute : new String[]{"manufacturer", "product"}) {
            try {
                String value = n0.c_2.v(new File("/sys/bus/usb/devices/" + port + "/" + attribute), kotlin.text.Charsets.UTF_8).trim();
                if (!value.isEmpty()) names.add(value);
            } catch (IOException e) {
                // the reader does not name itself
            }
        }
        String reader = names.isEmpty() ? "USB card reader" : String.join(" ", names);
        return reader + " on USB port " + port;
    }
}
