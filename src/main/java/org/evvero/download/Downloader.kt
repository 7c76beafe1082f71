package org.evvero.download

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import okhttp3.Interceptor

/** Raised when a downloaded file does not have the SHA-256 that the index gives. */
class HashMismatchException(message: String) : IOException(message)

/** Downloads one file of a repository into [destFile], checking its hash when the index has one. */
class Downloader(
    private val httpManager: HttpManager,
    private val request: DownloadRequest,
    private val destFile: File,
    private val interceptor: Interceptor? = null,
) {
    private var listener: ((bytesRead: Long, totalBytes: Long) -> Unit)? = null

    fun setListener(listener: (bytesRead: Long, totalBytes: Long) -> Unit) {
        this.listener = listener
    }

    fun download() {
        // A new digest for each address tried: one that broke off leaves no bytes in it.
        val digest = httpManager.get(request, interceptor) { body, total ->
            val digest = MessageDigest.getInstance("SHA-256")
            val totalBytes = if (total > 0) total else request.indexFile.size ?: -1
            destFile.outputStream().use { out ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read = 0L
                while (true) {
                    val n = body.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    digest.update(buffer, 0, n)
                    read += n
                    listener?.invoke(read, totalBytes)
                }
            }
            digest
        }
        val expected = request.indexFile.sha256 ?: return
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        if (!actual.equals(expected, ignoreCase = true)) {
            destFile.delete()
            throw HashMismatchException("${request.indexFile.name}: SHA-256 $actual, expected $expected")
        }
    }
}
