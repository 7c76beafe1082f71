/*
 * Stand-in for libadb-android (io.github.muntashirakon, not served by any registry): the ADB client
 * members that the watch setup calls. Pairing and connecting check the client's certificate the
 * way a daemon does; the far end, a watch's ADB daemon, is a device and is not rebuilt:
 * StandInAdbDaemon answers the setup's commands from its own state.
 */
package io.github.muntashirakon.adb

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.ConnectException
import java.security.PrivateKey
import java.security.cert.Certificate
import java.util.concurrent.TimeUnit

open class AdbAuthenticationFailedException(message: String) : Exception(message)

class AdbPairingRequiredException(message: String) : AdbAuthenticationFailedException(message)

abstract class AbsAdbConnectionManager : Closeable {
    var api: Int = 0
    private var timeoutMillis = 0L
    private var daemon: StandInAdbDaemon? = null

    abstract fun getPrivateKey(): PrivateKey
    abstract fun getCertificate(): Certificate
    abstract fun getDeviceName(): String

    fun setTimeout(timeout: Long, unit: TimeUnit) {
        timeoutMillis = unit.toMillis(timeout)
    }

    /** True when the daemon at the pairing port took the code; this client is trusted from then on. */
    fun pair(host: String, port: Int, pairingCode: String): Boolean =
        StandInAdbDaemon.at(host, port)?.pair(port, pairingCode, getCertificate())
            ?: throw ConnectException("$host:$port: Connection refused")

    fun connect(host: String, port: Int): Boolean {
        val found = StandInAdbDaemon.at(host, port)?.takeIf { it.connectPort == port && it.wifiAdb }
            ?: throw ConnectException("$host:$port: Connection refused")
        if (!found.trusts(getCertificate())) throw AdbPairingRequiredException("$host:$port: not paired")
        daemon = found
        return true
    }

    /** Only the `exec:` service: the command runs once its input is closed or its output is read. */
    fun openStream(destination: String): AdbStream {
        val connected = daemon ?: throw IOException("Not connected")
        if (!destination.startsWith("exec:")) throw IOException("Unknown service $destination")
        return AdbStream { input -> connected.exec(destination.removePrefix("exec:"), input) }
    }

    fun disconnect() {
        daemon = null
    }

    override fun close() = disconnect()
}

class AdbStream internal constructor(private val run: (ByteArray) -> String) : Closeable {
    private val input = ByteArrayOutputStream()
    private var output: ByteArrayInputStream? = null

    var isClosed = false
        private set

    fun openOutputStream(): OutputStream = object : FilterOutputStream(input) {
        override fun write(b: ByteArray, off: Int, len: Int) = input.write(b, off, len)
        override fun close() {
            result()
        }
    }

    fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (isClosed) throw IOException("Stream closed")
        return result().read(buffer, offset, length)
    }

    private fun result() = output ?: ByteArrayInputStream(run(input.toByteArray()).toByteArray()).also { output = it }

    override fun close() {
        isClosed = true
    }
}
