package app.storage;

import app.device2.Paths;
import android.os.SystemClock;

import app.device.Throttle;
import app.vehicle.LayerController;
import app.vehicle.RemoteHandler;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SpreadBuilder;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Removable cards mounted under {@code /storage/}: reading {@code sm list-volumes}
 * output, running {@code sm} commands and locating fallback folders.
 */
public abstract class StorageCardsKt {

    public static final VolumeTracker volumeLock = new VolumeTracker();

    public static final Throttle mountWatcher = new Throttle(2);

    /** Picks the volumes to mount in {@link #remountCard}. */
    public static final LayerController pathCache = new LayerController(10);

    /**
     * Tells a public volume's kind: "usb" or "sd". With a known SD card uuid the
     * volume's {@code uuid} is compared against it; otherwise the block device
     * major number in {@code volumeId} decides (8 means usb).
     */
    public static final String classifyDriveType(String volumeId, String uuid, String sdUuid) {
        // A blank value, or the text "null" in any case, counts as no known SD uuid.
        String knownUuid = nonBlankOrNull(sdUuid);
        if (knownUuid != null) {
            // Compared ignoring case. Any uuid other than the known SD card's is usb.
            if (!uuid.equalsIgnoreCase(knownUuid)) {
                return "usb";
            }
        } else {
            // Example: "public:8,1" gives numbers "8,1" and major "8", so usb. "public:179,64"
            // gives "179", so sd. Without a colon the major is "" and the result is sd.
            String numbers = StringsKt.substringAfter(volumeId, ':', "");
            String major = StringsKt.substringBefore(numbers, ',', numbers);
            // Only major 8 yields usb. Every other major, including 179, falls through to sd.
            if (!major.equals("179") && major.equals("8")) {
                return "usb";
            }
        }
        return "sd";
    }

    /**
     * Runs {@code command} under {@code timeout -s KILL 3} and returns its output,
     * or {@code null} if it could not run or exited with a non-zero status.
     */
    public static final String runCommand(String... command) {
        try {
            SpreadBuilder spread = new SpreadBuilder(5);
            spread.add("timeout");
            spread.add("-s");
            spread.add("KILL");
            spread.add("3");
            spread.addSpread(command);
            String[] args = (String[]) spread.toArray(new String[spread.size()]);
            // stderr is merged into stdout, so error text is part of the returned output on a zero
            // exit.
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            try {
                String output;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), Charsets.UTF_8), 8192)) {
                    // The whole output is read before waitFor, so the child cannot stall on a full
                    // pipe while this thread waits.
                    output = TextStreamsKt.readText(reader);
                }
                // A command that timeout kills after 3 s exits non-zero and so yields null.
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    output = null;
                }
                return output;
            } finally {
                // Reached when reading or waiting threw. This makes sure no child outlives the
                // call.
                if (process.isAlive()) {
                    process.destroyForcibly();
                }
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Where an unplugged card's clips are saved: a folder named after the card
     * inside Strike/fallback on built-in storage, or {@code null} when the card is
     * not under {@code /storage/} and no user storage is in use.
     *
     * @param card a card folder under {@code /storage/}
     */
    public static final File fallbackDirFor(File card) {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        boolean hasUserStorage = handler != null && handler.resolveDirectory(card) != null;
        // Paths that are not /storage/<slot> get the user-0 fallback only while user storage is in
        // use; otherwise they get null.
        if (cardUuidFromPath(FilesKt.getInvariantSeparatorsPath(card)) == null) {
            if (hasUserStorage) {
                return new File(Paths.storageDir + "/emulated/0/Strike/fallback", card.getName());
            }
            return null;
        }
        if (hasUserStorage) {
            // Example: userId 10 gives /storage/emulated/10/Strike/fallback/<card name>. This
            // assumes handler.source is a MediaStoreClient.
            String base = Paths.storageDir + "/emulated/" + ((MediaStoreClient) handler.first).userId + "/Strike/fallback";
            return new File(base, card.getName());
        }
        return new File(Paths.storageDir + "/emulated/0/Strike/fallback", card.getName());
    }

    /** The built-in clip and event folders that are not among {@code heldClipDir}. */
    public static final ArrayList findNewClipDirs(ArrayList heldClipDir) {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        // listOfNotNull drops the second root when no user storage is in use.
        List<String> retentionRoots = CollectionsKt.listOfNotNull(new String[]{Paths.storageDir + "/emulated/0",
                handler != null ? Paths.storageDir + "/emulated/" + ((MediaStoreClient) handler.first).userId : null});
        ArrayList<String> knownDirs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(heldClipDir, 10));
        Iterator heldIterator = heldClipDir.iterator();
        while (heldIterator.hasNext()) {
            // Paths are compared as invariant-separator strings without canonicalizing, so
            // "a/../b" does not match "b".
            knownDirs.add(FilesKt.getInvariantSeparatorsPath((File) heldIterator.next()));
        }
        ArrayList<File> filenameBuffer = new ArrayList<>();
        Iterator<String> rootsIterator = retentionRoots.iterator();
        while (rootsIterator.hasNext()) {
            String retentionDir = rootsIterator.next();
            CollectionsKt.addAll(filenameBuffer, CollectionsKt.listOf(new File[]{
                    new File(retentionDir, "Strike/clips"),
                    new File(retentionDir, "Strike/events")}));
        }
        ArrayList<File> newClips = new ArrayList<File>();
        for (File rawFile : filenameBuffer) {
            if (!knownDirs.contains(FilesKt.getInvariantSeparatorsPath(rawFile))) {
                newClips.add(rawFile);
            }
        }
        return newClips;
    }

    /**
     * Parses {@code sm list-volumes} output into {@code LabeledPath}s for the public
     * volumes whose second column is in {@code uuids} and that have a uuid.
     */
    public static final ArrayList<LabeledPath> parseMountListing(String listing, String exclude, Set uuids) {
        ArrayList result = new ArrayList<>();
        Iterator iterator = StringsKt.lineSequence(listing).iterator();
        while (iterator.hasNext()) {
            // Each trimmed line is split on whitespace runs. An empty line gives [""], which the
            // size check below skips.
            String line = StringsKt.trim((CharSequence) (String) iterator.next()).toString();
            Pattern pattern = Pattern.compile("\\s+");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = pattern.matcher(line);
            List parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(line.toString());
            } else {
                ArrayList pieces = new ArrayList<>(10);
                int start = 0;
                do {
                    pieces.add(line.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                pieces.add(line.subSequence(start, line.length()).toString());
                parts = pieces;
            }
            // Example: "public:8,1 s 1234-ABCD" with "s" in uuids gives a path of
            // /storage/1234-ABCD, with the kind from classifyDriveType.
            if (parts.size() >= 3) {
                String volumeId = (String) parts.get(0);
                // The "public" prefix check is case-sensitive.
                if (StringsKt.startsWith(volumeId, "public", false) && uuids.contains(parts.get(1))) {
                    String uuid = (String) parts.get(2);
                    // A literal "null" uuid means the volume has none and is skipped.
                    if (!Intrinsics.areEqual(uuid, "null") && uuid.length() != 0) {
                        result.add(new LabeledPath(classifyDriveType(volumeId, uuid, exclude),
                                (Paths.storageDir + "/").concat(uuid)));
                    }
                }
            }
        }
        return result;
    }

    /** Asks {@code sm} to mount the public volume behind a card folder. */
    public static final void remountCard(File dir) {
        // The mount point is "/storage/<slot>/...", so the slot is the first segment after /storage/.
        String path = dir.getPath();
        String slot = cardUuidFromPath(path);
        // Paths that are not card mounts have no volume to remount.
        if (slot == null) {
            return;
        }
        String listing = VolumeListings.readVolumeListing(VolumeListing.LISTER);
        // The listing is null when it could not be read. Nothing is mounted then.
        if (listing == null) {
            return;
        }
        String partition = findPublicVolumeType(listing, slot);
        // An unknown volume gives an empty scope, and selectDueMounts still decides which commands
        // are returned.
        List scope = partition != null ? CollectionsKt.listOf(partition) : EmptyList.INSTANCE;
        long now = SystemClock.elapsedRealtime();
        ArrayList due = pathCache.dueMounts(listing, scope, now);
        for (Object command : due) {
            // Each mount runs under the 3 s kill timeout. Its output and failure are ignored.
            runCommand("sm", "mount", (String) command);
        }
    }

    /**
     * The first segment after "/storage/" (9 characters), unless it is empty, "emulated" or
     * "self". Example: "/storage/1234-ABCD/DCIM" gives "1234-ABCD"; "/storage/emulated/0" and
     * "/mnt/x" give null. The prefix match is case-sensitive.
     */
    public static final String cardUuidFromPath(String path) {
        if (StringsKt.startsWith(path, Paths.storageDir + "/", false)) {
            String mountId = path.substring(Paths.storageDir.length() + 1);
            String slot = StringsKt.substringBefore(mountId, '/', mountId);
            if (slot.length() != 0 && !slot.equals("emulated") && !slot.equals("self")) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Returns null for null, blank, or "null" in any case.
     */
    public static final String nonBlankOrNull(String value) {
        if (value != null && !StringsKt.isBlank(value) && !value.equalsIgnoreCase("null")) {
            return value;
        }
        return null;
    }

    /** The whitespace-separated columns of the first line whose first column is {@code key}. */
    public static final List findLineStartingWith(String mountListing, String key) {
        Iterator iterator = StringsKt.lineSequence(mountListing).iterator();
        while (iterator.hasNext()) {
            String line = StringsKt.trim((CharSequence) (String) iterator.next()).toString();
            Pattern pattern = Pattern.compile("\\s+");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = pattern.matcher(line);
            List parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(line.toString());
            } else {
                ArrayList pieces = new ArrayList<>(10);
                int start = 0;
                do {
                    pieces.add(line.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                pieces.add(line.subSequence(start, line.length()).toString());
                parts = pieces;
            }
            // The key must equal the first column exactly, with case. The returned list still
            // contains the key.
            if (!parts.isEmpty() && Intrinsics.areEqual(parts.get(0), key)) {
                return parts;
            }
        }
        return null;
    }

    /** The volume id (first column) of the public volume with the given uuid, or {@code null}. */
    public static final String findPublicVolumeType(String mountListing, String uuid) {
        Iterator iterator = StringsKt.lineSequence(mountListing).iterator();
        while (iterator.hasNext()) {
            String line = StringsKt.trim((CharSequence) (String) iterator.next()).toString();
            Pattern pattern = Pattern.compile("\\s+");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = pattern.matcher(line);
            List parts;
            if (!matcher.find()) {
                parts = CollectionsKt.listOf(line.toString());
            } else {
                ArrayList pieces = new ArrayList<>(10);
                int start = 0;
                do {
                    pieces.add(line.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                pieces.add(line.subSequence(start, line.length()).toString());
                parts = pieces;
            }
            // Returns the first match only. The uuid is compared ignoring case.
            if (parts.size() >= 3 && StringsKt.startsWith((String) parts.get(0), "public", false)
                    && StringsKt.equals((String) parts.get(2), uuid, true)
                    && !Intrinsics.areEqual(parts.get(2), "null")
                    && ((CharSequence) parts.get(2)).length() != 0) {
                return (String) parts.get(0);
            }
        }
        return null;
    }
}
