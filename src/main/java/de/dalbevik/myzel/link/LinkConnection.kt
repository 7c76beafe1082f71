package de.dalbevik.myzel.link

import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest

/**
 * Rahmenbasierte Verbindung über ein Paar von Strömen. Der Schreibzugriff ist
 * gesperrt, damit parallele Sendungen den Strom nicht durchmischen.
 */
class LinkConnection(
    private val rawInput: InputStream,
    private val rawOutput: OutputStream,
    private val onClose: () -> Unit,
) : Closeable {
    /**
     * Reads and writes are buffered, so send() must flush or frames stay in memory.
     */
    private val input = DataInputStream(rawInput.buffered(65536))
    private val output = DataOutputStream(rawOutput.buffered(65536))
    private val sendLock = Any()

    fun send(message: Message) = synchronized(sendLock) {
        Frames.write(output, message)
        output.flush()
    }

    /**
     * This is not synchronized, so only one thread should receive at a time.
     */
    @Throws(IOException::class)
    fun receive(): Message = Frames.read(input)

    /**
     * Sendet [offer] und direkt danach `offer.size` Bytes aus [source], ohne die
     * Sendesperre zwischendurch freizugeben.
     */
    fun sendOffer(offer: Offer, source: InputStream, onProgress: (sent: Long) -> Unit) =
        synchronized(sendLock) {
            // The raw bytes after the frame are outside the framing, so the receiver must read
            // exactly offer.size bytes before the next frame.
            Frames.write(output, offer)
            val buffer = ByteArray(64 * 1024)
            var remaining = offer.size
            while (remaining > 0) {
                val wanted = minOf(buffer.size.toLong(), remaining).toInt()
                // Fewer bytes than requested can be returned; the loop continues until remaining
                // reaches 0.
                val read = source.read(buffer, 0, wanted)
                if (read < 0) throw LinkException("Quelle endet $remaining Bytes zu früh")
                output.write(buffer, 0, read)
                remaining -= read
                bytesSent += read
                // The progress value is cumulative for this offer, for example 65536 and then
                // 131072.
                onProgress(offer.size - remaining)
            }
            output.flush()
        }

    /**
     * Liest die [size] Rohbytes, die einem [Offer] folgen, reicht sie an [sink] weiter (null:
     * verworfen) und gibt ihren SHA-256 als Hex zurück.
     */
    fun receive(size: Long, sink: OutputStream?): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(64 * 1024)
        var remaining = size
        while (remaining > 0) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (read < 0) throw LinkException("Angebot endet $remaining Bytes zu früh")
            digest.update(buffer, 0, read)
            sink?.write(buffer, 0, read)
            remaining -= read
        }
        return digest.digest().toHex()
    }

    /** Summe der von [sendOffer] gesendeten Nutzbytes. */
    @Volatile private var bytesSent = 0L

    override fun close() {
        // onClose runs first, and each step's exception is swallowed so the later closes still
        // run.
        listOf(onClose, rawOutput::close, rawInput::close).forEach {
            try {
                it()
            } catch (_: Exception) {
            }
        }
    }
}

val SHA256_PATTERN = Regex("[0-9a-f]{64}")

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
