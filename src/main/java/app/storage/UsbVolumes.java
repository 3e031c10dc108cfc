/*
 * Works out which attached USB mass-storage device backs a mounted public volume with a given
 * uuid. It cross-checks the mount listing, the sysfs tree under /sys and UsbManager's device list,
 * and returns null on any mismatch or ambiguity instead of guessing. It also checks whether the
 * JSON config points clip or event storage at a card uuid, and whether a string has an accepted
 * uuid shape.
 */
package app.storage;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.device2.Paths;
import app.diagnostics.DeviceLookup;
import app.strike2.CommonUtils;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UsbVolumes {
    public static final AtomicBoolean scanning = new AtomicBoolean();

    /**
     * Captures a device's name, IDs, class and configuration count, plus one (class, subclass,
     * protocol) triple for each interface index from zero up to the interface count.
     */
    public static final UsbStorageEndpoint describeDevice(UsbDevice device) {
        final String deviceName = device.getDeviceName();
        Intrinsics.checkNotNullExpressionValue(deviceName, "getDeviceName(...)");
        final int vendorId = device.getVendorId();
        final int productId = device.getProductId();
        final int deviceClass = device.getDeviceClass();
        final int configurationCount = device.getConfigurationCount();
        final u0.a_2 indices = CommonUtils.intRangeUntil(0, device.getInterfaceCount());
        final ArrayList interfaces = new ArrayList(e0.o_2.C(indices));
        final u0.b_2 iterator = (u0.b_2) indices.iterator();
        while (iterator.d) {
            final UsbInterface usbInterface = device.getInterface(iterator.nextInt());
            final Triple<Integer, Integer, Integer> entry = new Triple(Integer.valueOf(usbInterface.getInterfaceClass()), Integer.valueOf(usbInterface.getInterfaceSubclass()), Integer.valueOf(usbInterface.getInterfaceProtocol()));
            interfaces.add(entry);
        }
        return new UsbStorageEndpoint(deviceName, vendorId, productId, deviceClass, configurationCount, interfaces);
    }

    /**
     * Returns false when the config file is absent, and throws JSONException when its contents do
     * not parse. A location key left unset counts as "internal" and is skipped. Only "sd" or "usb"
     * locations have their directory mapped to a card uuid, which is compared without regard to
     * case.
     */
    public static final boolean isConfiguredVolume(String uuid) throws JSONException {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        final File configFile = new File(Paths.configFile);
        if (!configFile.isFile()) return false;
        final JSONObject root = new JSONObject(FilesKt.readText(configFile, Charsets.UTF_8));
        final List pairs = e0.n_2.w(new Pair[]{new Pair("storage.location", "storage.clipsDir"), new Pair("surveillance.location", "surveillance.eventsDir")});
        for (final Pair pair : (List<Pair>) pairs) {
            final String locKey = (String)pair.getFirst();
            final String dirKey = (String)pair.getSecond();
            if (!e0.n_2.w(new String[]{"sd", "usb"}).contains(root.optString(locKey, "internal"))) continue;
            final String optString = root.optString(dirKey, "");
            Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
            final String configured = StorageCardsKt.cardUuidFromPath(optString);
            if (configured == null || !configured.equalsIgnoreCase(uuid)) continue;
            return true;
        }
        return false;
    }

    /**
     * Each step must match exactly one candidate, and any failure returns null. The steps run in
     * order: the mount entry, its block device, the enclosing USB device, the device's IDs, the
     * UsbManager endpoint, the other mounts, and finally the device's partition layout.
     */
    public static final UsbStorageSelection findUsbVolume(String uuid, String mountsText, UsbManager usbManager) throws IOException {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        final Collection<UsbDevice> values = usbManager.getDeviceList().values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        final Iterable devices = e0.m_2.k0(values);
        final ArrayList endpoints = new ArrayList(e0.o_2.C(devices));
        for (final UsbDevice usbDevice : (Iterable<UsbDevice>) devices) {
            endpoints.add(describeDevice(usbDevice));
        }

        final File sysDir = new File("/sys");
        final DeviceLookup lookup = new DeviceLookup(sysDir, 2);
        // Devices are enumerated first, but a uuid with the wrong shape still returns null before
        // any mount or sysfs work is done.
        if (!isUuid(uuid)) return null;

        // Each resulting entry is read below as a list of fields: field 0 is the volume id, field
        // 1 is the state, and field 2 is the uuid.
        final List mounts = w0.n_2.q(new w0.h_2(new w0.v_2(x0.l_2.Q(mountsText), new MountLineLambda(1)), true, new MountLineLambda(2)));
        // Every entry must have three fields, the first one a public volume id.
        for (final Object item : mounts) {
            final List fields = (List) item;
            if (fields.size() != 3) return null;
            // A matching id looks like "public:8,1". A single malformed entry rejects the whole
            // listing.
            final Pattern volumeId = Pattern.compile("public:[0-9]+,[0-9]+");
            Intrinsics.checkNotNullExpressionValue(volumeId, "compile(...)");
            final CharSequence id = (CharSequence) fields.get(0);
            Intrinsics.checkNotNullParameter(id, "input");
            if (!volumeId.matcher(id).matches()) return null;
        }

        // Exactly one mounted entry must carry the uuid.
        List mount = null;
        for (final Object item : mounts) {
            final List fields = (List) item;
            if (!x0.t_2.v((String) fields.get(2), uuid) || !Intrinsics.areEqual(fields.get(1), "mounted")) continue;
            if (mount != null) return null;
            mount = fields;
        }
        if (mount == null) return null;

        // The volume id is resolved to a block device directory, which must lie under the
        // canonical /sys/devices so that the upward walk below stays inside the device tree.
        final File blockDevice = (File) lookup.resolve(mount.get(0));
        if (blockDevice == null) return null;
        final File devicesDir = new File(sysDir, "devices").getCanonicalFile();
        if (!blockDevice.toPath().startsWith(devicesDir.toPath())) return null;

        // Walk up to the sysfs directory of the USB device holding the block device.
        File usbDir = blockDevice;
        while (true) {
            // The walk gives up when it reaches /sys/devices itself, or the filesystem root,
            // without finding all four USB attribute files.
            if (usbDir == null || usbDir.equals(devicesDir)) return null;
            if (new File(usbDir, "busnum").isFile() && new File(usbDir, "devnum").isFile() && new File(usbDir, "idVendor").isFile() && new File(usbDir, "idProduct").isFile()) break;
            usbDir = usbDir.getParentFile();
        }

        // Bus and device numbers are read in decimal and must fall between 1 and 999. Vendor and
        // product IDs are read in hex, and the product ID may be zero.
        final Integer busNumber = readIntAttribute(usbDir, "busnum", 10);
        if (busNumber == null || busNumber < 1 || busNumber >= 1000) return null;
        final int bus = busNumber;
        final Integer devNumber = readIntAttribute(usbDir, "devnum", 10);
        if (devNumber == null || devNumber < 1 || devNumber >= 1000) return null;
        final int dev = devNumber;
        final Integer vendorAttribute = readIntAttribute(usbDir, "idVendor", 16);
        if (vendorAttribute == null || vendorAttribute < 1 || vendorAttribute >= 65536) return null;
        final int vendorId = vendorAttribute;
        final Integer productAttribute = readIntAttribute(usbDir, "idProduct", 16);
        if (productAttribute == null || productAttribute < 0 || productAttribute >= 65536) return null;
        final int productId = productAttribute;
        // The path built here has to equal the deviceName of exactly one endpoint taken from
        // UsbManager.
        final String devicePath = Strings.concat("/dev/bus/usb/", x0.l_2.S(String.valueOf(bus)), "/", x0.l_2.S(String.valueOf(dev)));

        UsbStorageEndpoint endpoint = null;
        for (final Object item : endpoints) {
            final UsbStorageEndpoint candidate = (UsbStorageEndpoint) item;
            if (!candidate.deviceName.equals(devicePath)) continue;
            if (endpoint != null) return null;
            endpoint = candidate;
        }
        // The sysfs IDs must agree with the endpoint. For example, an idVendor text of "0781" read
        // in radix 16 gives 1921, which has to equal endpoint.vendorId.
        if (endpoint == null || !endpoint.isMassStorage() || endpoint.vendorId != vendorId || endpoint.productId != productId) return null;

        // All other mounts must live on other devices.
        for (final List other : (List<List>) mounts) {
            if (Intrinsics.areEqual(other.get(0), mount.get(0))) continue;
            final File otherDevice = (File) lookup.resolve(other.get(0));
            // Another mount that cannot be resolved, that lies outside /sys/devices, or that sits
            // on the same USB device also rejects the selection.
            if (otherDevice == null || !otherDevice.toPath().startsWith(devicesDir.toPath()) || otherDevice.toPath().startsWith(usbDir.toPath())) return null;
        }

        final File[] blockFiles = new File(sysDir, "class/block").listFiles();
        if (blockFiles == null) return null;
        final ArrayList blocks = new ArrayList(blockFiles.length);
        for (final File blockFile : blockFiles) {
            // Entries in class/block are resolved to canonical paths so that the prefix test
            // against usbDir compares real device locations.
            blocks.add(blockFile.getCanonicalFile());
        }
        final ArrayList onDevice = new ArrayList();
        for (final Object item : blocks) {
            if (((File) item).toPath().startsWith(usbDir.toPath())) onDevice.add(item);
        }
        final ArrayList disks = new ArrayList();
        for (final Object item : onDevice) {
            // A block entry that has a "partition" attribute file is counted as a partition, and
            // any other entry as a whole disk.
            if (!new File((File) item, "partition").exists()) disks.add(item);
        }
        final ArrayList partitions = new ArrayList();
        for (final Object item : onDevice) {
            if (new File((File) item, "partition").exists()) partitions.add(item);
        }
        // One whole disk with at most one partition, which must be the mounted one.
        if (!(disks.size() == 1 && partitions.size() <= 1 && onDevice.contains(blockDevice) && (partitions.isEmpty() || Intrinsics.areEqual(e0.m_2.c0(partitions), blockDevice)))) return null;

        final String mountId = (String) mount.get(0);
        // The uuid is uppercased with Locale.ROOT so that the result does not depend on the
        // device's language setting.
        final String upperUuid = ((String) mount.get(2)).toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperUuid, "toUpperCase(...)");
        final String blockPath = blockDevice.getPath();
        Intrinsics.checkNotNullExpressionValue(blockPath, "getPath(...)");
        final String usbPath = usbDir.getPath();
        Intrinsics.checkNotNullExpressionValue(usbPath, "getPath(...)");
        final UsbStorageIdentity identity = new UsbStorageIdentity(mountId, upperUuid, blockPath, usbPath, devicePath, vendorId, productId);

        UsbDevice device = null;
        // The UsbDevice returned must be the only one whose name equals the identity's device
        // path.
        for (final Object item : devices) {
            final UsbDevice candidate = (UsbDevice) item;
            if (!Intrinsics.areEqual(candidate.getDeviceName(), identity.deviceName)) continue;
            if (device != null) return null;
            device = candidate;
        }
        if (device == null) return null;
        return new UsbStorageSelection(identity, device);
    }

    /**
     * Reads the attribute file as UTF-8 text and converts it in the given radix. Callers treat a
     * null result as unusable.
     */
    public static final Integer readIntAttribute(File dir, String name, int radix) {
        return x0.s_2.q(radix, x0.l_2.n0(FilesKt.readText(new File(dir, name), Charsets.UTF_8)).toString());
    }

    public static final boolean isUuid(String uuid) {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        final int length = uuid.length();
        // The length must be between 9 and 36 inclusive, so an eight-character value such as
        // "1A2B3C4D" is rejected before any pattern is tried.
        if (!(9 <= length && length < 37)) return false;
        // This pattern takes letter-and-digit groups joined by at least one hyphen, such as
        // "1A2B-3C4D", which is exactly 9 characters.
        final Pattern hyphenated = Pattern.compile("[a-zA-Z0-9]+(?:-[a-zA-Z0-9]+)+");
        Intrinsics.checkNotNullExpressionValue(hyphenated, "compile(...)");
        if (hyphenated.matcher(uuid).matches()) return true;
        // As a fallback, exactly 16 hex digits with no hyphens are also accepted.
        final Pattern hex = Pattern.compile("[0-9a-fA-F]{16}");
        Intrinsics.checkNotNullExpressionValue(hex, "compile(...)");
        if (hex.matcher(uuid).matches()) return true;
        return false;
    }
}
