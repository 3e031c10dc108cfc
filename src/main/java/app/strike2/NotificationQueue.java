/*
 * Keeps a directory of small event files, each named by a UUID, plus a preference file beside the
 * directory that setEnabled fills with "1" or "0". writeEvent$default validates an event, checks
 * the preference and a 100-event cap, and installs the file through a synced temp file and a move.
 * readEvent parses and validates one file, and listEvents prunes stray files. deliverNotifications
 * reads all events, hands them to the callback in batches and deletes each batch's files. The
 * enabled field picks the delivery branch; the constructor sets it true and afterwards only
 * deliverNotifications changes it.
 */
package app.strike2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.call.Mapper;
import app.diagnostics.SortComparator;
import app.events.DistanceOptions;
import app.ui.ActionTask;
import app.vehicle.DaemonCallback;

public final class NotificationQueue {
    /**
     * Allowed first-line values of an event file, checked both when reading and when writing.
     */
    public static final Set VALID_TYPES;
    /**
     * Allowed second-line values; a position is only accepted together with a type.
     */
    public static final Set VALID_POSITIONS;
    /**
     * Built from the lower-case 8-4-4-4-12 hex UUID pattern; event ids must satisfy it, and
     * listEvents deletes any regular file whose name does not.
     */
    public static final x0.i_2 UUID_PATTERN;
    public final File directory;
    /**
     * Reads a file's whole text with charset x0.a_2.a; used only to read the preference file.
     */
    public final q0.l_2 store;
    /**
     * Lives beside the queue directory rather than inside it, so listEvents never sees or deletes
     * it.
     */
    public final File preferenceFile;
    /**
     * True after construction and after a failed delivery, false after a successful one;
     * deliverNotifications uses it to choose between the grouping path and the plain path.
     */
    public boolean enabled;

    public NotificationQueue(File file) {
        Mapper mapper = path -> kotlin.io.FilesKt.readText((File) path, x0.a_2.a);
        this.directory = file;
        this.store = mapper;
        this.preferenceFile = new File(file.getParentFile(), "notification-events.enabled");
        this.enabled = true;
    }

    /**
     * An unreadable preference file counts as absent, and nothing is written when r0.h_2.a accepts
     * the stored text and the new text. The new text goes to a temp file, is synced, then moved
     * over the old file atomically, so readers see either the old value or the new one. The
     * in-memory enabled field is not changed here.
     */
    public final void setEnabled(boolean z) throws IOException {
        File file = this.preferenceFile;
        String str2 = z ? "1" : "0";
        String str3 = null;
        try {
            if (file.isFile()) {
                str3 = (String) this.store.d(file);
            }
        } catch (Exception e) {
            // The reader may throw IOException without declaring it
            if (!(e instanceof IOException)) {
                throw e;
            }
        }
        if (r0.h_2.a(str3, str2)) {
            return;
        }
        File parentFile = file.getParentFile();
        // The second isDirectory check covers the directory being created by someone else between
        // the first check and mkdirs.
        if (!parentFile.isDirectory() && !parentFile.mkdirs() && !parentFile.isDirectory()) {
            throw new IllegalStateException("Cannot save notification preference");
        }
        // The temp file sits in the target's directory so the move stays on one filesystem, which
        // ATOMIC_MOVE needs.
        File createTempFile = File.createTempFile("notification-preference-", ".tmp", parentFile);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
            try {
                byte[] bytes = str2.getBytes(x0.a_2.a);
                fileOutputStream.write(bytes);
                // Forces the bytes to storage before the rename, so the renamed file is not left
                // without its content after a crash.
                fileOutputStream.getFD().sync();
            } catch (Throwable th) {
                CommonUtils.closeSafely(fileOutputStream, th);
                throw th;
            }
            fileOutputStream.close();
            Files.move(createTempFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp path no longer exists and this delete does nothing;
            // after a failure it removes the leftover.
            createTempFile.delete();
        }
    }

    /**
     * A null listing, as for a missing directory, becomes an empty result. Regular files with
     * non-matching names are deleted as a side effect, while subdirectories are left in place. The
     * kept files are passed with SortComparator(5) through e0.m_2.f0 to form the result.
     */
    public final List listEvents() {
        File[] listFiles = this.directory.listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList arrayList = new ArrayList();
        for (File file : listFiles) {
            String name = file.getName();
            if (UUID_PATTERN.e(name) && file.isFile()) {
                arrayList.add(file);
            } else if (file.isFile()) {
                file.delete();
            }
        }
        return e0.m_2.f0(arrayList, new SortComparator(5));
    }

    /**
     * Every file is parsed first, so one invalid file throws IOException before anything is
     * delivered. Any exception sets enabled back to true and is rethrown; reaching the end sets it
     * false. A batch's files are deleted whether or not the callback ran for it.
     */
    public final void deliverNotifications(ActionTask action, DaemonCallback callback) throws IOException {
        List list;
        try {
            List listEvents = listEvents();
            ArrayList arrayList = new ArrayList(e0.o_2.C(listEvents));
            Iterator it = listEvents.iterator();
            while (it.hasNext()) {
                arrayList.add(readEvent((File) it.next()));
            }
            Iterable iterable = e0.m_2.f0(arrayList, new ChainedComparator(0, new SortComparator(3)));
            if (this.enabled) {
                // LinkedHashMap keeps the groups in the order in which each group's first event
                // appears.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Iterator it2 = iterable.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    String str = ((Event) next).type;
                    // A null type goes into the "surveillance_motion" group, so a type-less event
                    // and a motion event share one group.
                    if (str == null) {
                        str = "surveillance_motion";
                    }
                    Object obj = linkedHashMap.get(str);
                    if (obj == null) {
                        obj = new ArrayList();
                        linkedHashMap.put(str, obj);
                    }
                    ((List) obj).add(next);
                }
                Collection values = linkedHashMap.values();
                ArrayList arrayList2 = new ArrayList(e0.o_2.C(values));
                Iterator it3 = values.iterator();
                while (it3.hasNext()) {
                    arrayList2.add((Event) e0.m_2.U((List) it3.next()));
                }
                List sortedWith = e0.m_2.f0(arrayList2, new ChainedComparator(1, new SortComparator(4)));
                HashSet hashSet = new HashSet();
                Iterator it4 = sortedWith.iterator();
                while (it4.hasNext()) {
                    // Picked events are tracked by id, which is the file name and therefore unique
                    // within the directory.
                    hashSet.add(((Event) it4.next()).id);
                }
                ArrayList arrayList3 = new ArrayList();
                Iterator it5 = iterable.iterator();
                while (it5.hasNext()) {
                    Object next2 = it5.next();
                    if (!hashSet.contains(((Event) next2).id)) {
                        arrayList3.add(next2);
                    }
                }
                ArrayList arrayList4 = new ArrayList(e0.o_2.C(arrayList3));
                Iterator it6 = arrayList3.iterator();
                while (it6.hasNext()) {
                    Event event = (Event) it6.next();
                    // readEvent builds events with true in this position; the events that were not
                    // picked are copied with false and every other field kept.
                    arrayList4.add(new Event(event.id, event.createdAtMs, event.type, false, event.camera, event.distance));
                }
                // Packs the non-picked list and the picked list into the list of lists walked
                // below.
                list = e0.n_2.w(new List[]{arrayList4, sortedWith});
            } else {
                // Without grouping, g1.d_2.k builds the list of lists from the ordered events
                // alone.
                list = g1.d_2.k(iterable);
            }
            Iterator it7 = list.iterator();
            while (it7.hasNext()) {
                // e0.m_2.J splits each list into batches; action.call() is asked once per batch
                // and decides only whether the callback receives it.
                Iterator it8 = e0.m_2.J((List) it7.next()).iterator();
                while (it8.hasNext()) {
                    List list2 = (List) it8.next();
                    if (((Boolean) action.call()).booleanValue()) {
                        callback.invoke(list2);
                    }
                    Iterator it9 = list2.iterator();
                    while (it9.hasNext()) {
                        File file = new File(this.directory, ((Event) it9.next()).id);
                        // delete() also returns false when the file is already gone; only a file
                        // that still exists after a failed delete is an error.
                        if (!file.delete() && file.exists()) {
                            throw new IOException("Cannot remove delivered notification");
                        }
                    }
                }
            }
            this.enabled = false;
        } catch (Exception e) {
            this.enabled = true;
            throw e;
        }
    }

    /**
     * Accepts files of at most 64 bytes whose content splits on newline into one to three parts:
     * type, position, distance. Empty first or second parts read as null. Valid shapes are one
     * part, which is a type or empty; two parts, a type plus a valid position; three parts, a
     * type, an optional position and a distance from DistanceOptions.VALID_DISTANCES. A three-part
     * content with an empty first part fails the (size != 1 && type == null) test. The id is the
     * file name and the timestamp is its last-modified time.
     */
    public static Event readEvent(File file) throws IOException {
        if (file.length() > 64) {
            throw new IOException("Invalid notification event");
        }
        List splitLimit = x0.l_2.b0(n0.c_2.v(file, x0.a_2.a), new char[]{'\n'}, 0, 6);
        String str = (String) splitLimit.get(0);
        if (str.length() == 0) {
            str = null;
        }
        String str2 = (String) e0.m_2.Q(splitLimit, 1);
        String str3 = (str2 == null || str2.length() == 0) ? null : str2;
        String str4 = (String) e0.m_2.Q(splitLimit, 2);
        if (splitLimit.size() > 3 || ((str != null && !VALID_TYPES.contains(str)) || ((splitLimit.size() != 1 && str == null) || ((str3 != null && !VALID_POSITIONS.contains(str3)) || (splitLimit.size() == 2 && str3 == null))))) {
            throw new IOException("Invalid notification event");
        }
        if (str4 != null && !DistanceOptions.VALID_DISTANCES.contains(str4)) {
            throw new IOException("Invalid notification event");
        }
        String name = file.getName();
        return new Event(name, file.lastModified(), str, true, str3, str4);
    }

    /**
     * Mask bits 4, 8 and 16 null out the timestamp, position and distance arguments before use.
     * Every rule violation throws IllegalArgumentException before any file is touched. Returns
     * false without writing when r0.h_2.a accepts the preference against "0", and true when the
     * event was written or an identical one already exists.
     */
    public static boolean writeEvent$default(NotificationQueue notificationQueue, String str, String str2, Long l, String str3, String str4, int i) throws IOException {
        String str5 = str4;
        String preference = null;
        if ((i & 4) != 0) {
            l = null;
        }
        if ((i & 8) != 0) {
            str3 = null;
        }
        if ((i & 16) != 0) {
            str5 = null;
        }
        File file = notificationQueue.directory;
        if (!UUID_PATTERN.e(str)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (str2 != null && !VALID_TYPES.contains(str2)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A position or distance without a type is rejected, matching readEvent, which needs a
        // type whenever there is more than one part.
        if (str3 != null && (str2 == null || !VALID_POSITIONS.contains(str3))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (str5 != null && (str2 == null || !DistanceOptions.VALID_DISTANCES.contains(str5))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // A given timestamp must pass u0.f_2(1, 253402300799999).a before it can be set as the
        // file time.
        if (l != null && !new u0.f_2(1L, 253402300799999L).a(l)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        File file2 = notificationQueue.preferenceFile;
        try {
            if (file2.isFile()) {
                preference = (String) notificationQueue.store.d(file2);
            }
        } catch (Exception e) {
            // The reader may throw IOException without declaring it
            if (!(e instanceof IOException)) {
                throw e;
            }
        }
        if (r0.h_2.a(preference, "0")) {
            return false;
        }
        if (!file.isDirectory() && !file.mkdirs() && !file.isDirectory()) {
            throw new IOException("Cannot create notification queue");
        }
        // Clearing all permission bits for everyone and then granting read, write and execute to
        // the owner leaves the queue directory open only to the owning user.
        file.setReadable(false, false);
        file.setWritable(false, false);
        file.setExecutable(false, false);
        file.setReadable(true, true);
        file.setWritable(true, true);
        file.setExecutable(true, true);
        // The cap of 100 applies unless r0.h_2.a accepts the preference against "1", so a missing
        // preference file still gets the cap; listEvents also prunes stray files before they are
        // counted.
        if (!r0.h_2.a(preference, "1") && notificationQueue.listEvents().size() >= 100) {
            throw new IOException("Notification queue is full");
        }
        File file3 = new File(file, str);
        // Writing is idempotent by id: an existing file with the same type, position and distance
        // returns true unchanged, and a different one is a conflict. The timestamp is not
        // compared.
        if (file3.isFile()) {
            Event readEvent = readEvent(file3);
            if (r0.h_2.a(readEvent.type, str2) && r0.h_2.a(readEvent.camera, str3) && r0.h_2.a(readEvent.distance, str5)) {
                return true;
            }
            throw new IOException("Notification identity conflict");
        }
        // The temp file is made in the queue directory's parent, so a concurrent listEvents cannot
        // delete it for its non-UUID name.
        File createTempFile = File.createTempFile("notification-event-", ".tmp", file.getParentFile());
        try {
            // Example: type "surveillance_person" with position "front" and no distance gives
            // "surveillance_person\nfront". A distance without a position leaves the middle line
            // empty. With only a type the content is that type, and with nothing at all it is
            // empty.
            String content = str5 != null ? str2 + '\n' + (str3 == null ? "" : str3) + '\n' + str5 : str3 != null ? str2 + '\n' + str3 : str2 == null ? "" : str2;
            FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
            try {
                byte[] bytes = content.getBytes(x0.a_2.a);
                fileOutputStream.write(bytes);
                fileOutputStream.getFD().sync();
            } catch (Throwable th) {
                CommonUtils.closeSafely(fileOutputStream, th);
                throw th;
            }
            fileOutputStream.close();
            // The time is set on the temp file before the move; readEvent later reports
            // lastModified as the creation time.
            if (l != null && !createTempFile.setLastModified(l.longValue())) {
                throw new IOException("Cannot timestamp notification");
            }
            try {
                // No REPLACE_EXISTING here; where the filesystem has no atomic move, a plain move
                // is tried instead.
                Files.move(createTempFile.toPath(), file3.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unused) {
                Files.move(createTempFile.toPath(), file3.toPath());
            }
            return true;
        } finally {
            createTempFile.delete();
        }
    }

    static {
        VALID_TYPES = e0.f0_2.g(new String[]{"surveillance_person", "surveillance_vehicle", "surveillance_motion", "battery_low", "power_on", "power_off", "surveillance_started", "storage_full", "storage_unavailable", "recording_stopped", "surveillance_paused"});
        VALID_POSITIONS = e0.f0_2.g(new String[]{"front", "right", "rear", "left"});
        UUID_PATTERN = new x0.i_2("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
    }
}
