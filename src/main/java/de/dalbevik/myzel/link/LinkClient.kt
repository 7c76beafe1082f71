package de.dalbevik.myzel.link

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.ArrayDeque
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

/**
 * The phone end of a connected link. A reader coroutine queues every
 * incoming message; `expect` picks the one an operation waits for and files
 * the rest, so an answer meant for another request is not lost.
 */
internal class LinkClient(
    private val connection: LinkConnection,
    scope: CoroutineScope,
) : Closeable {

    private val incoming = Channel<Message>(Channel.UNLIMITED)
    private val pending = ArrayDeque<Message>()

    init {
        scope.launch(Dispatchers.IO) {
            try {
                // UNLIMITED capacity means send never suspends, so reading from the connection is
                // not held back by slow callers of expect.
                while (isActive) incoming.send(connection.receive())
            } catch (e: Exception) {
                // The session is gone, and whoever waits on it fails with the cause.
                incoming.close(e)
            }
        }
    }

    /**
     * Mutual authentication: sends our nonce, checks the watch's proof over
     * both nonces and the protocol with the key it names, then answers with
     * our own proof. Returns the watch's HELLO once it accepts.
     */
    suspend fun hello(
        device: String,
        keys: (String) -> LinkKey?,
        sdk: Int = 0,
        appVersionCode: Long = 0,
        protocol: Int = 5,
    ): Hello {
        val nonce = randomHex(16)
        send(Hello(protocol, device, nonce, sdk = sdk, appVersionCode = appVersionCode))
        val theirs = expect<Hello>(10_000)

        // A protocol mismatch is refused before any key is looked up; the peer's protocol goes
        // along with the failure.
        if (theirs.protocol != protocol) refuse(
            "Uhr spricht Protokoll ${theirs.protocol}, Handy $protocol",
            LinkAuthException.Reason.VERSION,
            peerProtocol = theirs.protocol,
        )
        if (theirs.keyId.isEmpty()) refuse(
            "Uhr ist nicht eingerichtet, kein Schlüssel",
            LinkAuthException.Reason.NO_KEY,
        )

        val key = keys(theirs.keyId)
            ?: refuse("Uhr wurde mit einem anderen Handy eingerichtet (Schlüssel ${theirs.keyId})")

        // The watch's nonce is checked against the pattern before the proof, so an ill-formed
        // nonce is refused without being used in verification.
        val authentic = theirs.nonce.matches(NONCE_PATTERN) &&
            key.verify("watch", nonce, theirs.nonce, protocol, theirs.proof)
        if (!authentic) refuse("Uhr weist sich nicht aus, Nachweis falsch")

        // Our proof is sent only after the watch has proven itself with the key it names.
        send(Auth(key.proof("phone", nonce, theirs.nonce, protocol)))
        val granted = expect<AuthResult>(10_000)
        if (!granted.ok) throw LinkAuthException("Uhr lehnt ab: ${granted.message}")
        return theirs
    }

    /**
     * Says goodbye to the watch, then fails the handshake with [message].
     */
    private suspend fun refuse(
        message: String,
        reason: LinkAuthException.Reason = LinkAuthException.Reason.KEY,
        peerProtocol: Int = 0,
    ): Nothing {
        // A failed goodbye must not hide the refusal.
        runCatching { send(Bye) }
        throw LinkAuthException(message, reason, peerProtocol)
    }

    suspend fun send(message: Message) {
        runInterruptible(Dispatchers.IO) { connection.send(message) }
    }

    /**
     * A round-trip: returns the nanoseconds until the watch echoes our stamp.
     * Pongs carrying another stamp are skipped.
     */
    suspend fun ping(timeoutMillis: Long = 10_000): Long {
        val stamp = System.nanoTime()
        runInterruptible(Dispatchers.IO) { connection.send(Ping(stamp)) }
        while (true) {
            // Only a pong echoing this call's stamp ends the wait; each expect call gets the full
            // timeout again.
            if (expect<Pong>(timeoutMillis).stamp == stamp) return System.nanoTime() - stamp
        }
    }

    /**
     * Streams [source] to the watch as [offer] and waits up to
     * [resultTimeoutMillis] for its verdict. A watchdog closes the connection
     * when no progress has been reported for [stallMillis]; [onProgress]
     * receives each progress report.
     */
    suspend fun offer(
        offer: Offer,
        source: InputStream,
        resultTimeoutMillis: Long = 60_000,
        stallMillis: Long = 15_000,
        onProgress: (written: Long) -> Unit = {},
    ): Result = coroutineScope {
        // Closing the connection makes the blocked write fail, which is
        // reported as a stall below.
        val lastProgress = AtomicLong(System.nanoTime())
        var stalled = false
        val watchdog = launch {
            while (true) {
                // Checks at least once a second, or more often when stallMillis is shorter, so a
                // stall is noticed soon after it passes the limit.
                delay(minOf(stallMillis, 1_000))
                // Elapsed nanoseconds become milliseconds: with stallMillis 15 000, a gap of 15
                // 000 000 001 ns is 15 000 ms and not yet a stall, so closing comes on the next
                // check, up to a second later.
                if ((System.nanoTime() - lastProgress.get()) / 1_000_000 > stallMillis) {
                    // Set before closing, so the failed write that follows is reported as a stall
                    // rather than as a plain IOException.
                    stalled = true
                    connection.close()
                    return@launch
                }
            }
        }
        try {
            runInterruptible(Dispatchers.IO) {
                connection.sendOffer(offer, source) { sent ->
                    lastProgress.set(System.nanoTime())
                    onProgress(sent)
                }
            }
        } catch (e: IOException) {
            if (stalled) throw LinkException(
                "Uhr nimmt seit ${stallMillis / 1000} s keine Daten an (App eingefroren?)",
                e,
            )
            throw e
        } finally {
            // The watchdog stops whether the upload succeeded or failed, so it cannot close the
            // connection while the verdict is awaited.
            watchdog.cancel()
        }
        return@coroutineScope expect<Result>(resultTimeoutMillis)
    }

    /**
     * The next install the watch reports; other messages stay filed for
     * whoever expects them.
     */
    suspend fun nextInstall(timeoutMillis: Long): Install = expect(timeoutMillis)

    suspend fun appStates(packageNames: List<String>): List<AppState> {
        send(AppQuery(packageNames))
        return expect<AppStates>(10_000).apps
    }

    suspend fun uninstall(packageName: String) {
        send(Uninstall(packageName))
    }

    /** The farewell after a finished operation. */
    suspend fun bye() {
        // The connection is closed even when the goodbye cannot be sent.
        try {
            runInterruptible(Dispatchers.IO) { connection.send(Bye) }
        } catch (e: Throwable) {
            close()
            throw e
        }
        close()
    }

    override fun close() = connection.close()

    private suspend inline fun <reified T : Message> expect(timeoutMillis: Long): T =
        expect(T::class, timeoutMillis)

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Message> expect(type: KClass<T>, timeoutMillis: Long): T {
        // Filed messages are searched oldest first, so an answer that arrived while another
        // operation waited is found before reading the channel again. Returning right after remove
        // keeps the loop from iterating a changed deque.
        for (message in pending) {
            if (type.isInstance(message)) {
                pending.remove(message)
                return message as T
            }
        }
        // Messages of other types are filed in arrival order for later callers; a timeout leaves
        // everything read so far in pending. A closed channel rethrows the reader's cause here
        // instead of timing out.
        val found = withTimeoutOrNull(timeoutMillis) {
            while (true) {
                val next = incoming.receive()
                if (type.isInstance(next)) return@withTimeoutOrNull next as T
                pending.addLast(next)
            }
            // Never reached, since the loop only leaves by returning or throwing; it gives the
            // block a nullable type.
            @Suppress("UNREACHABLE_CODE") null
        } ?: throw LinkException("Keine Antwort der Uhr (${type.simpleName}) nach ${timeoutMillis / 1000} s")
        return found
    }
}
