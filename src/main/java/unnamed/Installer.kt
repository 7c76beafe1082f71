package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import de.dalbevik.myzel.link.LinkConnection
import de.dalbevik.myzel.wear.InstallReceiver
import de.dalbevik.myzel.wear.LinkService
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Ein Auftrag an den Installer; [connection] ist die Verbindung, der das Ergebnis gilt. */
class InstallRequest(
    @JvmField val appName: String,
    @JvmField val removal: Boolean,
    @JvmField val connection: LinkConnection,
) {
    /** Der Nutzer wurde um Bestätigung gebeten. */
    @JvmField @Volatile var confirmed = false
}

object Installs {
    /** Offene Aufträge nach ihrer Nummer, die [InstallReceiver] als Extra zurückbekommt. */
    @JvmField val requests = ConcurrentHashMap<Int, InstallRequest>()

    /** Startet den Bestätigungsdialog des Systems und nimmt die Benachrichtigung dazu weg. */
    @JvmStatic
    fun showConfirmation(activity: Activity, confirmation: PendingMessage) {
        activity.startActivity(confirmation.dialog)
        activity.getSystemService(NotificationManager::class.java)?.cancel(1000 + confirmation.id)
    }
}

/**
 * Installiert und entfernt Apps über den PackageInstaller. Das Ergebnis kommt als Broadcast an
 * [InstallReceiver], der es dem Handy über die Verbindung meldet. Wirft, wenn nichts gestartet wurde.
 */
object Installer {
    private val nextRequest = AtomicInteger()

    @JvmStatic
    fun install(context: Context, apk: File, label: String, connection: LinkConnection) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        val session = installer.createSession(params)
        try {
            installer.openSession(session).use { s ->
                s.openWrite("base.apk", 0, apk.length()).use { out ->
                    apk.inputStream().use { it.copyTo(out) }
                    s.fsync(out)
                }
                start(context, label, false, connection, s::commit)
            }
        } catch (e: Exception) {
            installer.abandonSession(session)
            throw e
        }
    }

    @JvmStatic
    fun uninstall(context: Context, packageName: String, label: String, connection: LinkConnection) {
        start(context, label, true, connection) { context.packageManager.packageInstaller.uninstall(packageName, it) }
    }

    private fun start(context: Context, label: String, removal: Boolean, connection: LinkConnection, begin: (IntentSender) -> Unit) {
        val request = nextRequest.incrementAndGet()
        Installs.requests[request] = InstallRequest(label, removal, connection)
        // Mutable, so the installer can add its status extras.
        val intent = Intent(context, InstallReceiver::class.java).putExtra("de.dalbevik.myzel.wear.REQUEST", request)
        try {
            begin(PendingIntent.getBroadcast(context, request, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE).intentSender)
        } catch (e: Exception) {
            Installs.requests.remove(request)
            throw e
        }
    }
}

/** Reicht die Bytes an [out] weiter und meldet [reporter] den Fortschritt in Prozent von [total], wenn er sich ändert. */
class TransferStream(out: OutputStream, private val total: Long, private val reporter: (Int) -> Unit) : FilterOutputStream(out) {
    private var written = 0L
    private var reported = -1

    override fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
        written += len
        val percent = if (total > 0) (written * 100 / total).toInt() else 100
        if (percent != reported) {
            reported = percent
            reporter(percent)
        }
    }

    override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
}

object AndroidSupport {
    @JvmStatic
    fun startLinkService(context: Context) {
        context.startForegroundService(Intent(context, LinkService::class.java))
    }
}
