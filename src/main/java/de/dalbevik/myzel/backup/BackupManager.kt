package de.dalbevik.myzel.backup

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import org.evvero.R

/** Reads the stream as UTF-8 text; a file larger than 32 MiB is rejected, not read completely. */
internal fun InputStream.readLimited(): String {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var read: Int
    while (read(buffer).also { read = it } >= 0) {
        out.write(buffer, 0, read)
        // The size is checked after every chunk, so at most one buffer beyond the limit is read
        // before rejecting.
        if (out.size() > 32L * 1024 * 1024) throw BackupException(R.string.myzel_backup_error_not_a_backup)
    }
    return out.toString(Charsets.UTF_8.name())
}

/**
 * A backup without this section counts as zero, not as an error.
 */
val BackupFile.repositoryCount: Int get() = repositories?.size ?: 0
val BackupFile.favoriteCount: Int get() = favorites?.size ?: 0
