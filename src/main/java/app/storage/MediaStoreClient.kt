// Another user's MediaStore Files table, reached from this process through that user's media
// provider (Android 12+): listing, inserting, renaming and opening the rows of one folder.
package app.storage

import android.app.ActivityManager
import android.app.ActivityThread
import android.content.AttributionSource
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Process
import android.provider.MediaStore
import android.system.ErrnoException
import android.system.Os
import app.device2.DaemonAction2
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class MediaStoreClient(@JvmField val userId: Int) {
    @JvmField
    val attributionSource: Any = AttributionSource.Builder(Process.myUid())
        .setPackageName(ActivityThread.currentPackageName() ?: "com.android.shell")
        .build()

    // Holds the user's media provider for the length of block; every failure reaches the caller
    // as an IOException.
    fun <T> withProvider(block: (ProviderHandle) -> T): T {
        val token = Binder()
        val manager = ActivityManager.getService()
        try {
            val holder = manager.getContentProviderExternal("media", userId, token, "strike")
                ?: throw IOException("user $userId's media service is not running")
            try {
                val provider = holder.provider ?: throw IOException("user $userId's media service gave no provider")
                return block(ProviderHandle(provider, attributionSource))
            } finally {
                manager.removeContentProviderExternalAsUser("media", token, userId)
            }
        } catch (e: IOException) {
            throw e
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            throw if (cause is IOException) cause else IOException(cause.message, cause)
        } catch (e: Exception) {
            throw IOException(e.message, e)
        }
    }

    // Rows of the folder, all of them or those with the given display name; pending rows are
    // included.
    fun listFolder(volume: String, folder: String, name: String?): List<MediaFile> {
        val selection = StringBuilder(MediaStore.MediaColumns.RELATIVE_PATH).append("=?")
        val args = ArrayList<String>()
        args.add(folder)
        if (name != null) {
            selection.append(" AND ").append(MediaStore.MediaColumns.DISPLAY_NAME).append("=?")
            args.add(name)
        }
        val extras = Bundle()
        extras.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString())
        extras.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args.toTypedArray())
        extras.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
        return readRows(MediaStore.Files.getContentUri(volume), extras)
    }

    fun getFile(id: Long, volume: String): MediaFile? {
        val extras = Bundle()
        extras.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE)
        return readRows(MediaStore.Files.getContentUri(volume, id), extras).firstOrNull()
    }

    private fun readRows(uri: Uri, extras: Bundle): List<MediaFile> {
        val cursor = withProvider(DaemonAction2(this, uri, extras, 2)) as Cursor?
            ?: throw IOException("the media service gave no answer for $uri")
        return cursor.use {
            val rows = ArrayList<MediaFile>()
            while (it.moveToNext()) {
                rows.add(
                    MediaFile(
                        it.getLong(0),
                        it.getString(1) ?: "",
                        it.getLong(2),
                        it.getLong(3) * 1000L,
                        it.getInt(4) != 0,
                        it.getInt(5) == FORMAT_ASSOCIATION,
                    )
                )
            }
            rows
        }
    }

    fun insertFile(volume: String, folder: String, name: String, temporary: Boolean): Long {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
        values.put(MediaStore.MediaColumns.IS_PENDING, if (temporary) 1 else 0)
        val uri = withProvider(DaemonAction2(this, volume, values)) as Uri?
            ?: throw IOException("the media service refused to create $folder$name")
        return ContentUris.parseId(uri)
    }

    fun updateFile(volume: String, id: Long, name: String, temporary: Boolean): Int {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.IS_PENDING, if (temporary) 1 else 0)
        return withProvider { it.update(MediaStore.Files.getContentUri(volume, id), values) }
    }

    fun openDescriptor(id: Long, volume: String, mode: String): ParcelFileDescriptor =
        withProvider { it.openFile(MediaStore.Files.getContentUri(volume, id), mode) }
            ?: throw FileNotFoundException("row $id of $volume")

    // The write channel is there only for modes that write.
    fun openChannels(id: Long, volume: String, mode: String): FileHandle {
        val descriptor = openDescriptor(id, volume, mode)
        val fd = descriptor.fileDescriptor
        val writeChannel = if (mode.contains('w')) FileOutputStream(fd).channel else null
        return FileHandle(FileInputStream(fd).channel, writeChannel, fd, descriptor)
    }

    // Free and total bytes of the volume the handle's file lies on.
    fun statVolume(handle: FileHandle): Pair<Long, Long> =
        try {
            val stat = Os.fstatvfs(handle.fileDescriptor)
            Pair(stat.f_bavail * stat.f_frsize, stat.f_blocks * stat.f_frsize)
        } catch (e: ErrnoException) {
            throw IOException(e.message, e)
        }

    // Size and modification time (ms) of the row's file, read from the file itself.
    fun statFile(id: Long, volume: String): Pair<Long, Long> =
        openDescriptor(id, volume, "r").use {
            try {
                val stat = Os.fstat(it.fileDescriptor)
                Pair(stat.st_size, stat.st_mtime * 1000L)
            } catch (e: ErrnoException) {
                throw IOException(e.message, e)
            }
        }

    companion object {
        // MtpConstants.FORMAT_ASSOCIATION: the row is a directory.
        private const val FORMAT_ASSOCIATION = 0x3001

        @JvmField
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.IS_PENDING,
            MediaStore.Files.FileColumns.FORMAT,
        )
    }
}
