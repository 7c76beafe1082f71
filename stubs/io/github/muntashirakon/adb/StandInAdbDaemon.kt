/*
 * Stand-in for a watch's ADB daemon over Wi-Fi (a device, not rebuilt): it is found at its host and
 * its pairing and connect ports, trusts the certificates that paired with its code, and answers the
 * shell commands of the watch setup from its own state (properties, installed APKs, app ops,
 * grants, settings, the key handed to the watch app's KeyProvider, started activities). An installed
 * APK is kept by its bytes; the stand-in does not read package names from it.
 */
package io.github.muntashirakon.adb

import java.security.cert.Certificate
import java.util.concurrent.ConcurrentHashMap

class StandInAdbDaemon(
    val host: String,
    val pairingPort: Int,
    val connectPort: Int,
    private val pairingCode: String,
    private val properties: Map<String, String>,
    private val features: Set<String>,
    bluetoothAddress: String,
) {
    private val trusted = mutableSetOf<Certificate>()
    val installed = mutableListOf<ByteArray>()
    val appops = mutableListOf<String>()
    val grants = mutableListOf<String>()
    val started = mutableListOf<String>()
    /** The `<id>:<secret>` handed over through `content call ... --method setKey`. */
    var key: String? = null
        private set
    private val settings = mutableMapOf("secure bluetooth_address" to bluetoothAddress, "global adb_wifi_enabled" to "1")
    val wifiAdb get() = settings["global adb_wifi_enabled"] == "1"

    fun register() = apply { daemons["$host:$pairingPort"] = this; daemons["$host:$connectPort"] = this }

    @Synchronized
    fun pair(port: Int, code: String, certificate: Certificate): Boolean {
        if (port != pairingPort || code != pairingCode) return false
        trusted += certificate
        return true
    }

    @Synchronized
    fun trusts(certificate: Certificate) = certificate in trusted

    /** Runs `a; b; ...` one command after the other, each output on its own line. */
    @Synchronized
    fun exec(commandLine: String, input: ByteArray): String =
        commandLine.split(";").map { it.trim() }.filter { it.isNotEmpty() }
            .map { run(it.split(Regex("\\s+")), input) }.filter { it.isNotEmpty() }.joinToString("\n")

    private fun run(args: List<String>, input: ByteArray): String = when {
        args[0] == "echo" -> args.drop(1).joinToString(" ")
        args[0] == "getprop" -> properties[args[1]].orEmpty()
        args.take(2) == listOf("pm", "has-feature") -> (args[2] in features).toString()
        args.take(3) == listOf("cmd", "package", "install") -> {
            val size = args[args.indexOf("-S") + 1].toInt()
            if (input.size != size) "Failure [INSTALL_FAILED_INVALID_APK]"
            else "Success".also { installed += input }
        }
        args.take(2) == listOf("pm", "uninstall") -> if (installed.isEmpty()) "Failure [DELETE_FAILED_INTERNAL_ERROR]"
            else "Success".also { installed.clear() }
        installed.isEmpty() && args[0] in setOf("appops", "pm", "content", "am") -> "Error: unknown package"
        args[0] == "appops" -> "".also { appops += args.drop(2).joinToString(" ") }
        args.take(2) == listOf("pm", "grant") -> "".also { grants += args[3] }
        args.take(2) == listOf("content", "call") -> {
            key = args[args.indexOf("--arg") + 1]
            "Result: Bundle[{ok=true}]"
        }
        args.take(2) == listOf("am", "start") -> "Starting: Intent { cmp=${args[3]} }".also { started += args[3] }
        args.take(2) == listOf("settings", "get") -> settings["${args[2]} ${args[3]}"] ?: "null"
        args.take(2) == listOf("settings", "put") -> "".also { settings["${args[2]} ${args[3]}"] = args[4] }
        args.take(2) == listOf("dumpsys", "bluetooth_manager") -> "  address: ${settings["secure bluetooth_address"]}"
        else -> "/system/bin/sh: ${args[0]}: inaccessible or not found"
    }

    companion object {
        private val daemons = ConcurrentHashMap<String, StandInAdbDaemon>()

        fun at(host: String, port: Int): StandInAdbDaemon? = daemons["$host:$port"]
    }
}
