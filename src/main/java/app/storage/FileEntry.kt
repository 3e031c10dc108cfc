// One entry of a FileStore listing: its name, size, modification time in ms, whether it is a
// regular file, and its identity (none for directories and temporary files).
package app.storage

class FileEntry(
    @JvmField val name: String,
    @JvmField val size: Long,
    @JvmField val modified: Long,
    @JvmField val isFile: Boolean,
    @JvmField val identity: ClipIdentity? = null,
)
