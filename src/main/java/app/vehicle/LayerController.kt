/*
 * Keeps two untyped slots, first and second, and the constructor that ran decides what each slot
 * holds. Each method casts the slots to the types it needs, so it only works on an instance built
 * for it: an event spool, a mount back-off tracker, a redaction counter with volume aliases, a
 * storage locator, a locked stamp file, a reflective surface-layer helper, a network-call guard,
 * or a WebSocket response handler. A method called on the wrong kind of instance throws
 * ClassCastException. The redaction path runs in order: registerVolumes, then redact for each
 * match, then summary.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vehicle

import android.content.Context
import android.view.Surface
import app.bridge.HttpResponse as LocationStatus
import app.device.LayerAction
import app.storage.LockRegistry
import app.device2.ShellExecutor
import app.device2.WakeVote as StampRequest
import android.os.SystemClock
import app.device2.VehicleNotification
import app.network.ProbeCall
import app.report.PropertySanitizer
import app.report.Redactor
import app.report.SensitiveDataKind
import app.report.LineFormatter
import app.events.SurveillanceSettings
import app.device.SettingsStore
import app.dispatch.LambdaAdapter as StampLookup
import app.support.RecordingSupport
import app.storage.TimedEntry as MountEntry
import app.storage.StorageCardsKt
import app.storage.PathUtils
import app.storage.VolumeResolver
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okhttp3.internal.delimiterOffset
import okhttp3.internal.okHttpName
import okhttp3.internal.trimSubstring
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketExtensions
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.OverlappingFileLockException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** Two-slot holder; what the slots hold depends on the constructor that built it. */
class LayerController {

    /**
     * Read through casts, so its real type is fixed only by the constructor used. onResponse, for
     * example, expects a RealWebSocket here.
     */
    @JvmField
    var first: Any? = null

    /**
     * Paired with first. In most helpers it holds a log tag or an owner string. callNetwork keeps
     * its in-flight FutureTask here, and onResponse keeps the Request.
     */
    @JvmField
    var second: Any? = null

    /**
     * Stores the arguments unchanged. Used for pairs such as a file and its owner, a name and a
     * log tag, or a socket and its Request.
     */
    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /** Same as the two-argument form, with the slots given in reverse order. */
    constructor(second: Any?, first: Any?, swapped: Boolean) {
        // The Boolean is never read; it only selects this overload over the two-argument one.
        this.second = second
        this.first = first
    }

    /**
     * 7 builds the spool used by offerEvent, 10 the lock check and entry map used by dueMounts,
     * and 13 the alias map and counters used by aliasFor, redactText and summary. Any other value
     * stores a bare Object in first and leaves second null.
     */
    constructor(variant: Int) {
        when (variant) {
            // Bounded to 200 entries. offerEvent uses offer, which returns false when the queue is
            // full instead of blocking.
            7 -> first = ArrayBlockingQueue<VehicleNotification>(200)
            10 -> {
                first = LockRegistry::isLocked
                second = HashMap<String, MountEntry>()
            }
            13 -> {
                first = HashMap<String, String>()
                // One counter per SensitiveDataKind, indexed by ordinal in redact and redactText.
                second = IntArray(SensitiveDataKind.values().size)
            }
            else -> first = Any()
        }
    }

    /**
     * Pairs a volume resolver with SettingCallback(9); publishEventsDir passes that callback to
     * PathUtils.publishDirectory.
     */
    constructor(context: Context, shell: ShellExecutor) {
        first = VolumeResolver(context, shell)
        second = SettingCallback(9)
    }

    /**
     * The slots take the arguments in reverse order: the key bytes go in first and the tag in
     * second.
     */
    constructor(tag: String?, key: ByteArray) {
        second = tag
        first = key
    }

    /**
     * Leaves both slots null. withLockedFile and readStamps return null at once on such an
     * instance, because their owner string is null.
     */
    constructor()

    companion object {
        // Uses the saved setting, or the default from SurveillanceSettings when none is saved.
        // publishEventsDir, record, savedRecord and locationStatus all resolve their volume
        // through it.
        @JvmStatic
        fun storageLocation(): String =
            SettingsStore.getString("surveillance.location", SurveillanceSettings.getDefault("surveillance.location"))

        // Each event gets the wall-clock time and a fresh random UUID. The result is false, and
        // the event is dropped, when the queue already holds 200 entries.
        @JvmStatic
        fun offerEvent(spool: LayerController, type: String): Boolean {
            val now = System.currentTimeMillis()
            val queue = spool.first as ArrayBlockingQueue<VehicleNotification>
            val id = UUID.randomUUID().toString()
            return queue.offer(VehicleNotification(now, id, type))
        }
    }

    /** Gives each volume id a stable alias such as card-1 or usb-2. */
    fun aliasFor(volumeId: String, line: String): String {
        val aliases = first as HashMap<String, String>
        // Lowercasing with Locale.US gives "ABCD" and "abcd" the same alias on any device locale.
        val key = volumeId.lowercase(Locale.US)
        var alias = aliases[key]
        if (alias == null) {
            val prefix = if (PropertySanitizer.USB_PATTERN.containsMatchIn(line)) "usb" else "card"
            // Numbering counts the existing aliases with the same prefix. With card-1 and usb-1
            // stored, a new card becomes card-2. Entries are never removed, so an alias once given
            // stays fixed.
            val count = aliases.values.count { it.startsWith("$prefix-") }
            alias = "$prefix-${count + 1}"
            aliases[key] = alias
        }
        return alias
    }

    /**
     * Synchronized so two writers cannot interleave. The whole file is replaced with the decimal
     * value returned by the function in second.
     */
    @Synchronized
    @Throws(FileNotFoundException::class)
    fun writeStamp() {
        (first as File).writeText((second as () -> Long)().toString())
    }

    // Counts one blanked value of the kind; the match's kept prefix, such as "password=", comes back
    // before its placeholder.
    fun redact(kind: SensitiveDataKind, prefix: String): String {
        (second as IntArray)[kind.ordinal]++
        return prefix + kind.placeholder
    }

    /**
     * Builds a SurfaceControl by reflection through its Builder: name, buffer size, optionally
     * opaque, then build. Any reflective failure is logged with the tag in second, and the result
     * is null.
     */
    fun createLayer(name: String, width: Int, height: Int): Any? {
        var layer: Any? = null
        try {
            val builderClass = Class.forName("android.view.SurfaceControl\$Builder")
            val builder = builderClass.getDeclaredConstructor().newInstance()
            builderClass.getMethod("setName", String::class.java).invoke(builder, name)
            builderClass.getMethod("setBufferSize", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                .invoke(builder, width, height)
            // Builders without setOpaque are tolerated, and the layer is still built without that
            // flag.
            try {
                builderClass.getMethod("setOpaque", Boolean::class.javaPrimitiveType).invoke(builder, true)
            } catch (e: NoSuchMethodException) {
            }
            layer = builderClass.getMethod("build").invoke(builder)
        } catch (e: ReflectiveOperationException) {
            val tag = second as String
            val message = "this firmware will not give Strike a layer: " + e.message
            // Log line format: epoch millis, level, tag, message, flushed at once so it appears
            // even if the process dies.
            println(System.currentTimeMillis().toString() + " error " + tag + " " + message)
            System.out.flush()
        }
        return layer
    }

    /** Returns the unmounted volumes whose settle time and back-off have both run out. */
    @Synchronized
    fun dueMounts(listing: String, ids: List<String>, now: Long): ArrayList<String> {
        // Each id is looked up as a line of the listing; field 1 is the volume state and field 2
        // its UUID, which is treated as null when blank.
        val due = ArrayList<String>()
        for (id in ids) {
            val fields = StorageCardsKt.findLineStartingWith(listing, id)
            val state = fields?.getOrNull(1)
            val uuid = StorageCardsKt.nonBlankOrNull(fields?.getOrNull(2) as String?)
            val entries = second as HashMap<String, MountEntry>
            val entry = entries[id]
            val name = uuid ?: entry?.name
            // The name comes from the listing's UUID, or else from the remembered entry. Volumes
            // that the predicate in first reports as locked are skipped without touching their
            // entry.
            if (name != null && (first as (String) -> Boolean)(name)) {
                continue
            }
            // A different UUID under the same id means another card is in that slot, so its old
            // back-off is dropped and it starts fresh.
            if (uuid != null && entry != null && !uuid.equals(entry.name, ignoreCase = true)) {
                entries.remove(id)
            }
            if (state == "checking") {
                // While the volume is being checked, the settle deadline is cleared, so the
                // 15-second settle restarts when it next reads as unmounted.
                entries[id]?.deadline = null
                continue
            }
            // Any other state, such as mounted, ends tracking, and the back-off resets next time.
            if (state != "unmounted" && state != "unmountable") {
                entries.remove(id)
                continue
            }
            val tracked = entries.getOrPut(id) { MountEntry(now + 15000L, uuid) }
            // A fresh or reset deadline is set 15000 ms ahead. With now = 0, the volume cannot be
            // due before 15000.
            val settleAt = tracked.deadline ?: (now + 15000L).also { tracked.deadline = it }
            if (now >= tracked.startMs && now >= settleAt) {
                // The back-off doubles on each attempt but is capped at 960000 ms: a timeout of
                // 600000 becomes 960000, not 1200000. The next attempt is allowed only once that
                // long has passed.
                tracked.timeoutMs = minOf(tracked.timeoutMs * 2, 960000L)
                tracked.startMs = tracked.timeoutMs + now
                due.add(id)
            }
        }
        return due
    }

    /** Assigns an alias to every volume id mentioned in the text, judged by the line it sits on. */
    fun registerVolumes(text: String) {
        // Group 2 of each match is taken as the volume id. The whole line around it decides
        // between the usb and card prefixes in aliasFor.
        for (match in PropertySanitizer.UUID_PATH_PATTERN.b.toRegex().findAll(text)) {
            // lastIndexOf returns -1 for a match on the first line, so adding 1 makes the line
            // start at 0.
            val lineStart = text.lastIndexOf('\n', match.range.first) + 1
            var lineEnd = text.indexOf('\n', match.range.last)
            // A match on the last line has no following newline, so the line runs to the end of
            // the text.
            if (lineEnd < 0) {
                lineEnd = text.length
            }
            aliasFor(match.groupValues[2], text.substring(lineStart, lineEnd))
        }
    }

    /**
     * Runs block while holding an exclusive channel lock on the file in first, and returns block's
     * result. Nothing is attempted when the owner string in second is null. I/O errors, and a lock
     * already held in this JVM, give null instead of throwing.
     */
    fun withLockedFile(block: (RandomAccessFile) -> Any?): Any? {
        if ((second as String?) != null) {
            try {
                RandomAccessFile(first as File, "rw").use { file ->
                    file.channel.lock().use {
                        // Returning from inside both use blocks still releases the lock and closes
                        // the file, in that order.
                        return block(file)
                    }
                }
            } catch (e: IOException) {
            } catch (e: OverlappingFileLockException) {
            }
        }
        return null
    }

    /**
     * Completes a WebSocket upgrade. It checks the 101 response, takes the exchange's streams,
     * parses the extensions the server agreed to, and stores them in the socket. It then closes
     * with code 1010 if the terms are unacceptable, and finally runs the reader loop on the
     * calling thread.
     */
    fun onResponse(call: Call, response: Response) {
        val webSocket = first as RealWebSocket
        val exchange = response.exchange
        val streams: RealWebSocket.Streams
        try {
            webSocket.checkUpgradeSuccess(response, exchange)
            streams = exchange!!.newWebSocketStreams()
        } catch (e: IOException) {
            webSocket.failWebSocket(e, response)
            response.closeQuietly()
            // On a failed upgrade the exchange is marked finished with the failure flags, so its
            // connection is not left open.
            exchange?.bodyComplete(-1L, true, true, null)
            return
        }

        val headers = response.headers
        var compressionEnabled = false
        var clientNoContextTakeover = false
        var serverNoContextTakeover = false
        var unexpectedValues = false
        var clientMaxWindowBits: Int? = null
        var serverMaxWindowBits: Int? = null
        for (i in 0 until headers.size) {
            if (!headers.name(i).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                continue
            }
            val header = headers.value(i)
            var pos = 0
            // Walks comma-separated extensions and their ';' parameters. For "permessage-deflate;
            // client_max_window_bits=10", the token is permessage-deflate, the parameter is
            // client_max_window_bits and its value is 10. Surrounding quotes are stripped from
            // values, so "10" in quotes also reads as 10.
            while (pos < header.length) {
                val extensionEnd = header.delimiterOffset(',', pos)
                val extensionTokenEnd = header.delimiterOffset(';', pos, extensionEnd)
                val extensionToken = header.trimSubstring(pos, extensionTokenEnd)
                pos = extensionTokenEnd + 1
                if (extensionToken.equals("permessage-deflate", ignoreCase = true)) {
                    // Announcing permessage-deflate more than once is flagged, but parsing goes
                    // on.
                    if (compressionEnabled) {
                        unexpectedValues = true
                    }
                    while (pos < extensionEnd) {
                        val parameterEnd = header.delimiterOffset(';', pos, extensionEnd)
                        val equalsIndex = header.delimiterOffset('=', pos, parameterEnd)
                        val name = header.trimSubstring(pos, equalsIndex)
                        val value = if (equalsIndex < parameterEnd) {
                            header.trimSubstring(equalsIndex + 1, parameterEnd).removeSurrounding("\"")
                        } else {
                            null
                        }
                        pos = parameterEnd + 1
                        when {
                            name.equals("client_max_window_bits", ignoreCase = true) -> {
                                if (clientMaxWindowBits != null) unexpectedValues = true
                                // A missing or non-numeric value leaves the bits null and flags
                                // the header as unexpected.
                                clientMaxWindowBits = value?.toIntOrNull()
                                if (clientMaxWindowBits == null) unexpectedValues = true
                            }
                            name.equals("client_no_context_takeover", ignoreCase = true) -> {
                                if (clientNoContextTakeover) unexpectedValues = true
                                // The no-context-takeover parameters must not carry a value; one
                                // that does is flagged.
                                if (value != null) unexpectedValues = true
                                clientNoContextTakeover = true
                            }
                            name.equals("server_max_window_bits", ignoreCase = true) -> {
                                if (serverMaxWindowBits != null) unexpectedValues = true
                                serverMaxWindowBits = value?.toIntOrNull()
                                if (serverMaxWindowBits == null) unexpectedValues = true
                            }
                            name.equals("server_no_context_takeover", ignoreCase = true) -> {
                                if (serverNoContextTakeover) unexpectedValues = true
                                if (value != null) unexpectedValues = true
                                serverNoContextTakeover = true
                            }
                            else -> unexpectedValues = true
                        }
                    }
                    compressionEnabled = true
                } else {
                    // Any extension other than permessage-deflate is unexpected.
                    unexpectedValues = true
                }
            }
        }
        val extensions = WebSocketExtensions(
            compressionEnabled,
            clientMaxWindowBits,
            clientNoContextTakeover,
            serverMaxWindowBits,
            serverNoContextTakeover,
            unexpectedValues
        )
        // The parsed result is written into RealWebSocket's private extensions field by
        // reflection, before the reader and writer are created from the streams.
        RealWebSocket::class.java.getDeclaredField("extensions").apply { isAccessible = true }.set(webSocket, extensions)

        val serverBits = serverMaxWindowBits
        // Closes on any flagged value, on any client_max_window_bits reply at all, or on server
        // bits outside 8..15. For example, 16 closes the socket, while 15 or an absent value does
        // not.
        if (unexpectedValues || clientMaxWindowBits != null || (serverBits != null && serverBits !in 8..15)) {
            synchronized(webSocket) {
                (RealWebSocket::class.java.getDeclaredField("messageAndCloseQueue").apply { isAccessible = true }.get(webSocket) as java.util.ArrayDeque<*>).clear()
                webSocket.close(1010, "unexpected Sec-WebSocket-Extensions in response header")
            }
        }

        try {
            // The reader and writer are named after the OkHttp name and the redacted URL of the
            // Request in second. Any failure while opening or reading fails the socket without a
            // response.
            val name = "$okHttpName WebSocket " + (second as Request).url.redact()
            webSocket.initReaderAndWriter(name, streams)
            webSocket.listener.onOpen(webSocket, response)
            webSocket.loopReader()
        } catch (e: Exception) {
            webSocket.failWebSocket(e, null)
        }
    }

    fun publishEventsDir(shell: ShellExecutor) {
        // Returns quietly when no volume matches the chosen location. Otherwise it publishes the
        // events directory under the normalized volume root.
        val dir = (first as VolumeResolver).locateVolume(storageLocation()) ?: return
        val root = PathUtils.normalizePath(dir.path)
        PathUtils.publishDirectory(shell, File(root, "Strike/events"), "surveillance.eventsDir", second as SettingCallback)
    }

    /** The volumes found, their generation and whether a scan is still running. */
    fun snapshot(): LruStore = (first as VolumeResolver).discover2()

    /** Saves a log blob for the driver under Strike/logs on the recording volume; the volume's path, or null with no volume. */
    fun record(shell: ShellExecutor, name: String, bytes: ByteArray): String? {
        val dir = (first as VolumeResolver).locateVolume(storageLocation()) ?: return null
        val root = PathUtils.normalizePath(dir.path)
        // Writing replaces any earlier file with the same name. Write failures are not caught
        // here.
        val file = File(File(root, "Strike/logs"), name)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        return root
    }

    /** The volume's path when record left a blob of that name and size there, else null. */
    fun savedRecord(name: String, size: Long): String? {
        val dir = (first as VolumeResolver).locateVolume(storageLocation()) ?: return null
        val root = PathUtils.normalizePath(dir.path)
        // A missing file reports a length of 0, so a size of 0 also matches when nothing was
        // saved.
        return if (File(File(root, "Strike/logs"), name).length() == size) root else null
    }

    /** Reads "owner stamp stamp"; stamps outside 1..now read as 0. */
    @Throws(IOException::class)
    fun readStamps(file: RandomAccessFile): LongArray? {
        // Nothing is read without an owner string. Files longer than 256 bytes, and empty files,
        // also give null.
        val owner = second as String?
        if (owner != null) {
            val length = file.length()
            if (length in 1L..256L) {
                file.seek(0L)
                val bytes = ByteArray(file.length().toInt())
                file.readFully(bytes)
                val parts = String(bytes, Charsets.UTF_8).trim().split(' ')
                // Expects exactly three space-separated fields, the first equal to the owner. With
                // owner "abc", content "abc 5000 0" and an uptime of 10000, the result is [5000,
                // 0]. A stamp of 20000 is above the uptime and reads as 0.
                if (parts.size == 3 && parts[0] == owner) {
                    val now = SystemClock.elapsedRealtime()
                    return parts.drop(1)
                        .map { part -> part.toLongOrNull()?.takeIf { it in 1L..now } ?: 0L }
                        .toLongArray()
                }
            }
        }
        return null
    }

    fun recentStamp(request: StampRequest, maxAge: Long): Long? {
        // The stamp is read under the file lock. A missing or zero stamp gives null.
        val stamp = (withLockedFile(StampLookup(this, request, 6)) as Long?)?.takeIf { it > 0L } ?: return null
        val age = SystemClock.elapsedRealtime() - stamp
        // Only a stamp younger than maxAge is returned. With stamp 5000, uptime 8000 and maxAge
        // 5000, the age of 3000 returns 5000, while a maxAge of 3000 gives null.
        return if (age in 0L until maxAge) stamp else null
    }

    fun releaseLayer(layer: Any) {
        // A transaction on the layer is applied before it is released. Release failures are only
        // logged as warnings.
        applyTransaction(LayerAction(0, layer))
        try {
            Class.forName("android.view.SurfaceControl").getMethod("release").invoke(layer)
        } catch (e: ReflectiveOperationException) {
            val tag = second as String
            val message = "the " + (first as String) + " layer would not release: " + e.message
            println(System.currentTimeMillis().toString() + " warn " + tag + " " + message)
            System.out.flush()
        }
    }

    /** Drops private lines and blanks private values, counting each kind. */
    fun redactText(text: String): String {
        val counts = second as IntArray
        // Aliases are registered first, so the LineFormatter replacements below find an alias for
        // each volume id in the text.
        registerVolumes(text)
        val lines = text.split('\n')
        val kept = ArrayList<String>()
        var inBlock = false
        var skippingBlock = false
        for (line in lines) {
            var result: String? = null
            // After a line matching STATIC_INFO_PATTERN, any following lines that wholly match
            // BRACKET_NUMBERS_PATTERN are dropped. Each run of them is counted once, because
            // skippingBlock stays set until a different line appears.
            if (inBlock && PropertySanitizer.BRACKET_NUMBERS_PATTERN.matches(line)) {
                if (!skippingBlock) {
                    counts[13]++
                }
                skippingBlock = true
            } else {
                inBlock = PropertySanitizer.STATIC_INFO_PATTERN.containsMatchIn(line)
                val property = PropertySanitizer.keyValuePattern.matchEntire(line.trim())
                // Lines holding a sensitive key=value property, and lines matching TYPE_PATTERN,
                // are dropped whole: result stays null and only the counter rises.
                if (property != null && PropertySanitizer.isSensitiveProperty(property.groupValues()[1])) {
                    counts[12]++
                } else if (PropertySanitizer.TYPE_PATTERN.containsMatchIn(line)) {
                    counts[14]++
                } else {
                    var redacted = PropertySanitizer.TUNNEL_BINARY_PATTERN.replaceWith(line, Redactor(this, 0))
                    redacted = PropertySanitizer.SHARE_RESERVED_PATTERN.replaceWith(redacted, Redactor(this, 9))
                    // The token patterns are skipped when the whole trimmed line matches
                    // ENV_VAR_PATTERN.
                    if (!PropertySanitizer.ENV_VAR_PATTERN.matches(line.trim())) {
                        redacted = PropertySanitizer.TOKEN_ASSIGN_PATTERN.replaceWith(redacted, Redactor(this, 10))
                        redacted = PropertySanitizer.TOKEN_BEARER_PATTERN.replaceWith(redacted, Redactor(this, 11))
                    }
                    // Each pattern runs on the previous one's output, so later patterns see the
                    // placeholders rather than the original values. Changing this order can change
                    // what is blanked.
                    redacted = PropertySanitizer.EMAIL_PATTERN.replaceWith(redacted, Redactor(this, 12))
                    redacted = PropertySanitizer.MAC_ADDRESS_PATTERN.replaceWith(redacted, Redactor(this, 1))
                    redacted = PropertySanitizer.IMSI_PATTERN.replaceWith(redacted, Redactor(this, 2))
                    redacted = PropertySanitizer.IMEI_PATTERN.replaceWith(redacted, Redactor(this, 3))
                    redacted = PropertySanitizer.VIN_PATTERN.replaceWith(redacted, Redactor(this, 4))
                    redacted = PropertySanitizer.PHONE_PATTERN.replaceWith(redacted, Redactor(this, 5))
                    redacted = PropertySanitizer.IPV4_PATTERN.replaceWith(redacted, Redactor(this, 6))
                    redacted = PropertySanitizer.TIMEZONE_PATTERN.replaceWith(redacted, Redactor(this, 7))
                    redacted = PropertySanitizer.UUID_PATH_PATTERN.replaceWith(redacted, LineFormatter(this, line, 0))
                    redacted = PropertySanitizer.SHORT_GUID_PATTERN.replaceWith(redacted, LineFormatter(this, line, 1))
                    result = PropertySanitizer.GUID_PATTERN.replaceWith(redacted, Redactor(this, 8))
                }
                // Any line that is not a bracketed-number line ends the skip, so the next such run
                // is counted again.
                skippingBlock = false
            }
            if (result != null) {
                kept.add(result)
            }
        }
        return kept.joinToString("\n")
    }

    /** Runs the call on a daemon thread and waits at most a second; only one call may be in flight. */
    fun callNetwork(query: NetworkQuery, fallback: NetworkQuery): Boolean? {
        // Guarded by the monitor in first. A call already held in second makes this return null at
        // once, without starting another.
        val task: FutureTask<Boolean>
        synchronized(first!!) {
            if ((second as FutureTask<*>?) != null) {
                return null
            }
            task = FutureTask(ProbeCall(query, fallback, 0))
            second = task
            val thread = Thread(TaskRunnable(task, this, 8), "dilink5-network-call")
            thread.isDaemon = true
            thread.start()
        }
        try {
            // Times out after one second. A timeout, a failed call and an interrupt all give null,
            // and a timed-out task keeps running on its daemon thread.
            return task.get(1000L, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        return null
    }

    /**
     * CARD is counted as the number of aliases given, and every other kind by its counter. Kinds
     * at zero are left out, in enum order. Counts of 1 and 3 give "1 <label>, 3 <pluralLabel>",
     * and all zeros give "Blanked before saving: nothing".
     */
    fun summary(): String {
        val kinds = SensitiveDataKind.values()
        val parts = ArrayList<String>()
        for (kind in kinds) {
            val size = if (kind == SensitiveDataKind.CARD) {
                (first as HashMap<*, *>).size
            } else {
                (second as IntArray)[kind.ordinal]
            }
            val part = if (size == 0) null else "$size " + (if (size == 1) kind.label else kind.pluralLabel)
            if (part != null) {
                parts.add(part)
            }
        }
        return "Blanked before saving: " +
            (if (parts.isEmpty()) listOf("nothing") else parts).joinToString(", ")
    }

    /**
     * Calls Surface's non-public SurfaceControl constructor through reflection. Any reflective
     * failure is logged with the tag in second, and the result is null.
     */
    fun surfaceFor(layer: Any?): Surface? {
        try {
            val constructor = Surface::class.java.getDeclaredConstructor(Class.forName("android.view.SurfaceControl"))
            constructor.isAccessible = true
            return constructor.newInstance(layer) as Surface
        } catch (e: ReflectiveOperationException) {
            val tag = second as String
            val message = "the layer would not become a surface: " + e.message
            println(System.currentTimeMillis().toString() + " error " + tag + " " + message)
            System.out.flush()
            return null
        }
    }

    /**
     * Creates a fresh Transaction, lets step configure it with the SurfaceControl and Transaction
     * classes for its own reflective lookups, then applies it. Reflective failures in step or
     * apply are logged and give false; other exceptions propagate.
     */
    fun applyTransaction(step: (Any, Class<*>, Class<*>) -> Unit): Boolean {
        try {
            val controlClass = Class.forName("android.view.SurfaceControl")
            val transactionClass = Class.forName("android.view.SurfaceControl\$Transaction")
            val transaction = transactionClass.getDeclaredConstructor().newInstance()
            step(transaction!!, controlClass, transactionClass)
            transactionClass.getMethod("apply").invoke(transaction)
            return true
        } catch (e: ReflectiveOperationException) {
            val tag = second as String
            val message = "the " + (first as String) + " transaction was refused: " + e.message
            println(System.currentTimeMillis().toString() + " error " + tag + " " + message)
            System.out.flush()
            return false
        }
    }

    /**
     * Takes a fresh volume discovery and the chosen location, and hands both to
     * RecordingSupport.clipMissing for the status.
     */
    fun locationStatus(): LocationStatus =
        RecordingSupport.clipMissing((first as VolumeResolver).discover2(), storageLocation())
}
