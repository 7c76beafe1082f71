package de.dalbevik.myzel.link

import java.io.InputStream
import java.security.MessageDigest

private val SHA256_PATTERN = Regex("[0-9a-f]{64}")

/**
 * Reads the stream to its end and returns the lowercase hex digest, 64 characters; the caller owns
 * and closes the stream.
 */
fun sha256Of(source: InputStream): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val buffer = ByteArray(64 * 1024)
    while (true) {
        val read = source.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
    }
    return digest.digest().toHex()
}
