package de.dalbevik.myzel.watch.setup

import android.os.Build

import io.github.muntashirakon.adb.AbsAdbConnectionManager

import java.io.File
import java.security.PrivateKey
import java.security.cert.Certificate
import java.util.concurrent.TimeUnit

/**
 * Spricht die Uhr über ADB an.
 *
 * Bewusst dünn: die Kryptographie liegt in der ADB-Bibliothek. Was hier steht, ist Verdrahtung.
 */
class WatchAdb(adbDir: File) : AbsAdbConnectionManager() {

    private val keys = AdbKeys(adbDir)

    init {
        // The library is told the ADB API level of the phone this runs on.
        api = Build.VERSION.SDK_INT
        // This 10 s timeout belongs to the library; exec and install each set their own, longer
        // deadline on top.
        setTimeout(10, TimeUnit.SECONDS)
    }

    override fun getPrivateKey(): PrivateKey = keys.privateKey

    override fun getCertificate(): Certificate = keys.certificate

    override fun getDeviceName(): String = "Myzel"

    /**
     * Einmal ausführen, bis zur Ende-Marke lesen, fertig. Technische Fehler fallen durch.
     */
    fun exec(command: String): String = withDeadline(60_000) {
        // The echo runs after the command whatever its exit status, so the end marker always
        // follows the output.
        openStream("exec:$command; echo $END").use { it.readUntilEnd() }
    }

    /** Erkennt eine Uhr am Watch-Feature oder an den Build-Eigenschaften. */
    fun isWatch(): Boolean =
        exec("pm has-feature android.hardware.type.watch") == "true" ||
            exec("getprop ro.build.characteristics")
                .split(',').contains("watch")

    /**
     * Installiert über `cmd package install` und schreibt die APK in den Stream;
     * `-S <size>` sagt vorab, wie viele Bytes kommen.
     */
    fun install(apk: File): String = withDeadline(180_000) {
        val stream = openStream("exec:cmd package install -r -S ${apk.length()}; echo $END")
        stream.use {
            // The APK must be fully written and the output closed before reading; otherwise
            // install keeps waiting for the bytes announced by -S, and the read blocks until the
            // deadline.
            stream.openOutputStream().use { out ->
                apk.inputStream().use { it.copyTo(out) }
            }
            it.readUntilEnd()
        }
    }
}
