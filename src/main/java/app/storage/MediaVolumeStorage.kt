/*
 * Implements FileStore over one MediaStore folder on one volume, resolving each display name to
 * media row ids through listFolder before opening channels or descriptors. Whole-file writes go to
 * a pending ".new" row that is then renamed or published, and findEntry also publishes a leftover
 * .json or .jpg ".new" row when it looks the name up. Free and total space are measured through an
 * open file and cached per instance under monitor. Write probes run on a shared daemon pool with
 * at most one outstanding probe per user, volume and folder key. runExclusive serialises callers
 * through a file lock under lockRoot.
 */
package app.storage

import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import app.device2.Paths
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.attribute.FileTime
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class MediaVolumeStorage @JvmOverloads constructor(
    private val media: MediaStoreClient,
    private val volume: String,
    private val folder: String,
    private val root: File,
    private val lockRoot: File = File(Paths.baseDir, "media-locks"),
) : FileStore {
    /**
     * Elapsed realtime keeps the five-second stats window independent of wall-clock changes.
     */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() }
    /**
     * Used only for the 50 ms pause between delete rounds in deleteOtherEntries.
     */
    private val sleeper: (Long) -> Unit = { millis -> Thread.sleep(millis) }

    private val monitor = Any()
    private var cachedStats: Pair<Long, Long>? = null
    /**
     * Long.MIN_VALUE marks "never measured"; cachedStats may still be null after a measurement,
     * meaning it failed.
     */
    private var lastStatsTime: Long = Long.MIN_VALUE

    override fun getRoot(): File = root

    override fun listingStamp(): Long =
        try {
            // Folds each entry's id, size, modified time, name hash and pending flag with
            // multiplier 31, wrapping on overflow, so a change in any field or in listing order
            // changes the stamp. An empty folder gives 17, and a listing failure gives 0.
            var h = 17L
            for (e in CaptureRules.listEntries(media, volume, folder)) {
                h = h * 31 + e.id
                h = h * 31 + e.size
                h = h * 31 + e.modified
                h = h * 31 + e.name.hashCode()
                h = h * 31 + (if (e.isPending) 1 else 0)
            }
            h
        } catch (e: IOException) {
            0L
        }

    override fun getFreeSpace(): Long = getCachedStats()?.first ?: 0L
    override fun getTotalSpace(): Long = getCachedStats()?.second ?: 0L

    // Measures at most once every five seconds; a failed measurement is cached too.
    private fun getCachedStats(): Pair<Long, Long>? {
        synchronized(monitor) {
            val now = clock()
            // With a measurement at 10000 ms, a call at 14999 returns the cached pair, null
            // included, and the first call at 15000 or later measures again.
            if (lastStatsTime == Long.MIN_VALUE || now - lastStatsTime >= 5000) {
                cachedStats = measureStorage()
                lastStatsTime = now
            }
            return cachedStats
        }
    }

    // Stats come from an existing file, or else from a short-lived probe file.
    private fun measureStorage(): Pair<Long, Long>? = try {
        val existing = CaptureRules.listEntries(media, volume, folder)
            .firstOrNull { !it.isDirectory && !it.isPending }
        if (existing != null) {
            // statVolume on a channel of an existing finished file yields the (free, total) pair,
            // so no file has to be created.
            media.openChannels(existing.id, volume, "r").use(media::statVolume)
        } else {
            // The process id keeps probe names apart between processes; a leftover probe of this
            // name is deleted before inserting.
            val name = "strike-room-" + android.os.Process.myPid() + ".probe"
            if (entriesNamed(name).isNotEmpty()) deleteFile(name)
            val id = media.insertFile(volume, folder, name, temporary = true)
            try {
                media.openChannels(id, volume, "rw").use(media::statVolume)
            } finally {
                // Runs even when statVolume throws, so the probe row is not left behind.
                deleteFile(name)
            }
        }
    } catch (e: IOException) {
        null
    }

    fun probeStorage(): CardCheck {
        val key = cacheKey()
        val future = synchronized(pendingProbes) {
            // pendingProbes is shared by every instance, so an equal instance's running probe also
            // blocks a new one here.
            val pending = pendingProbes[key]
            if (pending != null && !pending.isDone) {
                return CardCheck(
                    false,
                    "previous storage probe is still pending",
                )
            }
            val created = probeExecutor.submit<CardCheck> { probeMedia() }
            // A finished future stays in the map until the next call for the key replaces it.
            pendingProbes[key] = created
            created
        }
        return try {
            // On timeout the probe keeps running, and calls made before it finishes take the
            // "still pending" branch.
            future.get(3_000, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            CardCheck(false, "probe timed out")
        } catch (e: ExecutionException) {
            CardCheck(
                false,
                e.cause?.message ?: "storage probe failed",
            )
        } catch (e: InterruptedException) {
            // Restores the interrupt flag; a null result means the outcome is unknown.
            Thread.currentThread().interrupt()
            CardCheck(null, "probe interrupted")
        }
    }

    // Creates, writes, reads back and removes a probe file through the media service; any
    // failure escapes as the probe's answer.
    private fun probeMedia(): CardCheck {
        val name = "strike-write-" + android.os.Process.myPid() + ".probe"
        if (entriesNamed(name).isNotEmpty()) deleteFile(name)
        val id = media.insertFile(volume, folder, name, temporary = true)
        try {
            val written = "strike".toByteArray()
            media.openChannels(id, volume, "rw").use { handle -> handle.writeFully(0L, written) }
            val read = ByteArray(written.size)
            media.openChannels(id, volume, "r").use { handle -> handle.readFully(0L, read, 0, read.size) }
            if (!read.contentEquals(written)) return CardCheck(false, "the probe file did not read back")
        } finally {
            deleteFile(name)
        }
        return CardCheck(true, null)
    }

    override fun exists(name: String): Boolean = entriesNamed(name).isNotEmpty()

    override fun createFile(name: String): Boolean =
        try {
            // The new row is pending when the name ends with a temporary suffix.
            media.insertFile(volume, folder, name, TempFileSuffixes.endsWithTempSuffix(name))
            true
        } catch (e: IOException) {
            // A failed insert with the name already present counts as "already exists"; otherwise
            // the error propagates.
            if (entriesNamed(name).isNotEmpty()) false else throw e
        }

    override fun deleteFile(name: String): Boolean {
        // Only non-directory entries are deleted, and false means none existed or deletion failed.
        val all = entriesNamed(name).filterTo(ArrayList()) { !it.isDirectory }
        return all.isNotEmpty() && deleteOtherEntries(name, all, null)
    }

    fun entriesNamed(name: String): List<MediaFile> =
        try {
            // Listing failures look like "no entries", so exists and the other callers read them
            // as absent.
            media.listFolder(volume, folder, name)
        } catch (e: IOException) {
            emptyList()
        }

    override fun listFiles(): ArrayList<FileEntry>? = try {
        // Entries whose stat fails are dropped, and a listing failure returns null rather than an
        // empty list.
        CaptureRules.listEntries(media, volume, folder).mapNotNull(::toFileInfo)
            .toCollection(ArrayList())
    } catch (e: IOException) {
        null
    }

    override fun getEntry(name: String): FileEntry? = findEntry(name)?.let(::toFileInfo)
    override fun getIdentity(name: String): ClipIdentity? = getEntry(name)?.identity

    override fun isAccessible(): Boolean =
        try {
            // Only whether the query throws matters, not what it returns.
            media.listFolder(volume, folder, "strike-exists-check")
            true
        } catch (e: IOException) {
            false
        }

    override fun isFileBacked(): Boolean = false

    override fun changeKey(name: String): List<Long>? {
        val entry = findEntry(name) ?: return null
        return try {
            val id = entry.id
            // Size and modified time come from a fresh stat, not from the listing.
            val (size, modified) = media.statFile(id, volume)
            listOf(id, size, modified)
        } catch (e: IOException) {
            null
        }
    }

    override fun isDirectory(name: String): Boolean {
        val entries = entriesNamed(name)
        return entries.isNotEmpty() && entries.any { it.isDirectory }
    }

    override fun openRead(name: String): FileHandle =
        media.openChannels(requireEntry(name).id, volume, "r")

    override fun openWrite(name: String): FileHandle {
        val entry = findEntry(name)
        val out =
            if (entry != null) media.openChannels(entry.id, volume, "rwt")
            else {
                val temporary = TempFileSuffixes.endsWithTempSuffix(name)
                val id = media.insertFile(volume, folder, name, temporary)
                media.openChannels(id, volume, "rw")
            }
        return out
    }

    override fun openReadWrite(name: String): FileHandle =
        media.openChannels(requireEntry(name).id, volume, "rw")

    override fun openInputStream(name: String): FileInputStream {
        val id = requireEntry(name).id
        return ParcelFileDescriptor.AutoCloseInputStream(media.openDescriptor(id, volume, "r"))
    }

    override fun readBytes(name: String): ByteArray =
        openRead(name).use { handle ->
            val length = handle.channel.size()
            // A ByteArray is indexed by Int, so larger files cannot be read whole.
            if (length > Int.MAX_VALUE) throw IOException("$name is too large to read whole")
            ByteArray(length.toInt()).also { out ->
                handle.readFully(0L, out, 0, out.size)
            }
        }

    override fun writeBytes(name: String, bytes: ByteArray) {
        val temp = name + ".new"
        // A stale temp row is cleared first; a failed delete is tolerated if a fresh listing shows
        // the row gone.
        if (entriesNamed(temp).isNotEmpty() && !deleteFile(temp) && entriesNamed(temp).isNotEmpty()) {
            throw IOException("cannot clear an unfinished $temp")
        }
        val id = media.insertFile(volume, folder, temp, temporary = true)
        media.openChannels(id, volume, "rw").use { handle ->
            handle.writeFully(0L, bytes)
            // Syncs before publishing so the name never points at data still in buffers.
            handle.fileDescriptor.sync()
        }
        val previous =
            entriesNamed(name).filterNotTo(ArrayList()) { it.isDirectory || it.id == id }
        if (previous.isNotEmpty() && !deleteOtherEntries(name, previous, id)) {
            throw IOException("cannot replace $name")
        }
        // Rename failure is checked against the row itself: if it already bears the name, it is
        // accepted as is, or published when still pending.
        if (!renameIfAbsent(temp, name)) {
            try {
                val published = media.getFile(id, volume)
                if (published != null && published.name == name) {
                    if (!published.isPending) return
                    if (media.updateFile(volume, id, name, temporary = false) > 0) return
                }
            } catch (e: IOException) {
            }
            throw IOException("cannot publish $name")
        }
    }

    override fun writeBytesInPlace(name: String, bytes: ByteArray) {
        val existing = findEntry(name)
        if (existing != null) {
            // Existing files are truncated and overwritten directly, without a temp row.
            media.openChannels(existing.id, volume, "rwt").use { handle -> handle.writeFully(0L, bytes) }
            return
        }
        val id = media.insertFile(
            volume, folder, name, temporary = true,
        )
        media.openChannels(id, volume, "rw").use { handle -> handle.writeFully(0L, bytes) }
        // A new row stays pending only for temporary-suffix names; the others must publish or the
        // call throws.
        if (
            !TempFileSuffixes.endsWithTempSuffix(name) &&
            media.updateFile(volume, id, name, temporary = false) <= 0
        ) throw IOException("the driver's storage did not publish $name")
    }

    override fun renameFile(oldName: String, newName: String): Boolean {
        // Any existing destination is deleted first, and failing that the rename is refused.
        if (findEntry(newName) != null && !deleteFile(newName)) return false
        return renameIfAbsent(oldName, newName)
    }

    override fun renameIfAbsent(oldName: String, newName: String): Boolean {
        if (exists(newName)) return false
        val source = findEntry(oldName) ?: return false
        try {
            // The row's pending flag follows the new name's suffix, e.g. renaming "a.json.new" to
            // "a.json" publishes it.
            media.updateFile(volume, source.id, newName, TempFileSuffixes.endsWithTempSuffix(newName))
        } catch (e: IOException) {
            return false
        }
        val after = try {
            media.getFile(source.id, volume)
        } catch (e: IOException) {
            null
        }
        // Success is confirmed by re-reading the row's name and pending flag, not by the update
        // call alone.
        return after != null && after.name == newName &&
            after.isPending == TempFileSuffixes.endsWithTempSuffix(newName)
    }

    override fun syncFolder(name: String) = Unit

    override fun runExclusive(action: () -> Any): Any {
        val clipDirectory =
            "${media.userId}-${volume}-${folder.trimEnd('/').replace('/', '_')}"
        val directory = File(lockRoot, clipDirectory).apply { mkdirs() }
        return ClipDirLock.withFileLock(File(directory, ".strike-clips.lock"), action)
    }

    private fun requireEntry(name: String): MediaFile =
        findEntry(name) ?: throw FileNotFoundException("${root.path}/$name")

    // A .json or .jpg may still sit under its .new name; publish it and look again.
    private fun findEntry(name: String): MediaFile? {
        val direct = entriesNamed(name).firstOrNull { !it.isDirectory }
        if (direct != null) return direct
        if (!name.endsWith(".json") && !name.endsWith(".jpg")) return null
        val recovered = entriesNamed("$name.new").firstOrNull { !it.isDirectory } ?: return null
        return try {
            // An update count of zero means nothing was published, so the lookup fails.
            if (media.updateFile(volume, recovered.id, name, temporary = false) <= 0) return null
            if (media.getFile(recovered.id, volume)?.name != name) return null
            // Queried again so the caller gets the row as published.
            entriesNamed(name).firstOrNull { !it.isDirectory }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Same user, volume and folder triple as equals, so equal instances share a probe slot.
     */
    private fun cacheKey() = "${media.userId}:$volume:$folder"

    // Deletes the entries, then retries while other live entries of the name remain.
    private fun deleteOtherEntries(name: String, entries: ArrayList<MediaFile>, keep: Long?): Boolean {
        var current = entries
        // Up to 10 rounds, each followed by a 50 ms pause when entries remain, at most 500 ms of
        // sleeping. Later rounds delete whatever live entries the re-listing found.
        repeat(10) {
            try {
                current.forEach { entry ->
                    media.withProvider { provider ->
                        provider.delete(MediaStore.Files.getContentUri(volume, entry.id), null, null)
                    }
                }
            } catch (e: IOException) {
                // Any single delete failure ends the whole call with false.
                return false
            }
            current = entriesNamed(name)
                .filterTo(ArrayList()) {
                    // keep spares the freshly written row in writeBytes.
                    !it.isDirectory && (keep == null || it.id != keep)
                }
            if (current.isEmpty()) return true
            sleeper(50)
        }
        return false
    }

    private fun toFileInfo(entry: MediaFile): FileEntry? {
        if (entry.isDirectory) return FileEntry(entry.name, size = 0L, modified = entry.modified, isFile = false)
        val temporary = entry.isPending || TempFileSuffixes.endsWithTempSuffix(entry.name)
        val (size, modified) =
            if (!temporary && entry.size > 0) entry.size to entry.modified
            else try {
                media.statFile(entry.id, volume)
            } catch (e: IOException) {
                return null
            }

        if (temporary) return FileEntry(entry.name, size, modified, isFile = true)

        // Only finished files get an identity, built from user, volume and row id with the current
        // size and modified time.
        val identity =
            "media:${media.userId}:$volume:${entry.id}"
        return FileEntry(
            entry.name,
            size,
            modified,
            isFile = true,
            identity = ClipIdentity(identity, size, FileTime.fromMillis(modified)),
        )
    }

    /**
     * root and lockRoot play no part in equality.
     */
    override fun equals(other: Any?): Boolean =
        other is MediaVolumeStorage &&
            other.media.userId == media.userId &&
            other.volume == volume &&
            other.folder == folder

    override fun hashCode(): Int = cacheKey().hashCode()

    override fun toString(): String = "${root.path} (user ${media.userId}'s storage)"

    companion object {
        /**
         * Daemon threads do not keep the JVM alive while a probe hangs.
         */
        private val probeExecutor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable).apply { isDaemon = true }
        }
        private val pendingProbes = ConcurrentHashMap<String, Future<*>>()
    }
}
