/*
 * Keeps the Wear link state for the whole process in a singleton. awaitBluetoothAndServe polls the
 * adapter and opens an RFCOMM server while Bluetooth is on. It passes each accepted socket to
 * handleConnection, which builds a LinkServer from the device name, stored link key and version
 * data, then serves that socket until the link drops. All outcomes land in stateFlow, which the UI
 * reads through state. context must be assigned before any method runs, since every query goes
 * through it.
 */
package unnamed

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.Install
import de.dalbevik.myzel.link.LinkConnection
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.LinkServer
import de.dalbevik.myzel.link.android.LinkKeyStore
import de.dalbevik.myzel.link.android.RfcommServer
import de.dalbevik.myzel.link.sha256Of
import de.dalbevik.myzel.wear.R
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Prozessweiter Zustand der Wear-App, unabhängig von der UI-Lebenszeit.
 *
 * Der RFCOMM-Server lauscht, solange Bluetooth eingeschaltet ist. Jede eingehende Verbindung wird an
 * einen [LinkServer] weitergereicht.
 */
internal object MyzelWearLink {
    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException, so setup
     * must set it before the first query.
     */
    lateinit var context: Context

    /** Lebenszeitgebundener Scope für Sende-Vorgänge. */
    @JvmField val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Volatile so that other threads see the current listener and socket. activeSocket is non-null
     * only while handleConnection runs.
     */
    @JvmField @Volatile var rfcommServer: RfcommServer? = null
    @JvmField @Volatile var activeSocket: BluetoothSocket? = null
    @Volatile var listening: Boolean = false

    /** UI-Zustand, den der Compose-Screen beobachtet. */
    @JvmField val stateFlow = MutableStateFlow(TransferState())

    /** Nur-Lese-Sicht auf [stateFlow]. */
    val state: StateFlow<TransferState> = stateFlow.asStateFlow()

    /** Zeitpunkt des Starts, des letzten Verbindungsaufbaus oder des letzten Verbindungsendes. */
    @JvmField @Volatile var lastActivityMillis: Long = SystemClock.elapsedRealtime()

    /** Die Lauschschleife, solange der Dienst läuft. */
    @JvmField @Volatile var linkJob: Job? = null

    /** Der Bildschirm ist im Vordergrund: Bestätigungsdialoge starten sofort. */
    @JvmField @Volatile var resumed: Boolean = false

    /** SHA-256 des eigenen APK; das Handy vergleicht ihn mit dem APK, das es mitbringt. */
    val appSha256: String by lazy { File(context.applicationInfo.sourceDir).inputStream().use(::sha256Of) }

    /** Installationszustand eines Pakets: Version, Signatur-Digests und installierende App. */
    @JvmStatic
    fun queryAppState(packageName: String): AppState {
        // A missing package yields a not-installed AppState with version 0 and empty strings
        // instead of throwing.
        val info = try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } catch (_: PackageManager.NameNotFoundException) {
            return AppState(packageName, false, 0L, "", emptyList(), "")
        }
        val signers = info.signingInfo?.apkContentsSigners ?: emptyArray()
        // Each signer certificate's bytes are hashed with hashStream, giving one digest per signer
        // in signer order. Missing signing info gives an empty list.
        val digests = signers.map { sha256Of(it.toByteArray().inputStream()) }
        // Any failure while reading the install source leaves the installer empty, not only a
        // missing package.
        val installer = try {
            context.packageManager.getInstallSourceInfo(packageName).installingPackageName
        } catch (_: Throwable) {
            null
        }
        return AppState(
            packageName = packageName,
            installed = true,
            versionCode = info.longVersionCode,
            versionName = info.versionName ?: "",
            signers = digests,
            installer = installer ?: "",
        )
    }

    /** Der eingehende Staging-Pfad einer Sideload. */
    @JvmStatic
    fun incomingApkFile(): File = File(context.cacheDir, "incoming.apk")

    /** Anzeigename einer App; bei unbekannter App der Paketname selbst. */
    @JvmStatic
    fun appLabel(packageName: String): String = try {
        context.packageManager.getApplicationInfo(packageName, 0)
            .loadLabel(context.packageManager).toString()
    } catch (_: PackageManager.NameNotFoundException) {
        packageName
    }

    /** Der eigene versionCode dieser App. */
    fun appVersionCode(): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    /** Den passenden symmetrischen [LinkKey] aus dem Android-Keystore laden. Nicht gepaart, wenn null. */
    fun loadLinkKey(): LinkKey? {
        // Without a keyId in the state the device counts as unpaired, and the keystore is never
        // opened.
        val id = stateFlow.value.keyId ?: return null
        val keyStore = java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The alias is built from the id, so id 7 looks up "myzel-link-7". A missing entry or a
        // key that is not a SecretKey also yields null.
        val key = keyStore.getKey("myzel-link-$id", null) as? javax.crypto.SecretKey ?: return null
        return LinkKey(id, key)
    }

    /** Eine Statuszeile ins Log schreiben und mit Uhrzeit vorn ins UI-Log einreihen (höchstens 20 Zeilen). */
    @JvmStatic
    fun showStatus(resId: Int, vararg args: Any) {
        val msg = context.getString(resId, *args)
        Log.i("MyzelWear", msg)
        val stamp = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)
            .format(java.util.Date())
        // The newest line goes first. When a 21st line arrives, the oldest falls off because only
        // the first 20 are kept.
        stateFlow.update {
            val updated = listOf("$stamp $msg") + it.log
            it.copy(log = updated.take(20))
        }
    }

    /** Übernimmt die Schlüssel-ID, wenn genau ein Schlüssel gespeichert ist. */
    @JvmStatic
    fun refreshLinkKeys() {
        // Zero stored ids and several stored ids both clear keyId, because singleOrNull returns
        // null in both cases.
        stateFlow.update { it.copy(keyId = LinkKeyStore.keyIds().singleOrNull()) }
    }

    /** Gerätename aus Hersteller und Modell; der Hersteller wird nicht doppelt vorangestellt. */
    fun deviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "Acme" with model "W1" gives "Acme W1". Model "acme W1" already
        // starts with the manufacturer (case ignored), so it is used alone.
        return if (model.startsWith(manufacturer, ignoreCase = true)) model.trim() else "$manufacturer $model".trim()
    }

    @JvmStatic
    fun sendInstallResult(connection: LinkConnection, install: Install) {
        // Sending runs on serviceScope, so the caller returns at once. Under the SupervisorJob a
        // failed send does not cancel other launched sends.
        serviceScope.launch {
            connection.send(install)
        }
    }

    /** Eine einzelne eingehende Verbindung an einen [LinkServer] übergeben und danach aufräumen. */
    fun handleConnection(socket: BluetoothSocket) {
        activeSocket = socket
        lastActivityMillis = SystemClock.elapsedRealtime()
        // The close action passed to the connection closes the Bluetooth socket itself.
        val connection = LinkConnection(socket.inputStream, socket.outputStream) { socket.close() }
        try {
            // A new LinkServer is built for every connection, so the key and keyId current at
            // accept time are used.
            val server = LinkServer(deviceName(), loadLinkKey(), android.os.Build.VERSION.SDK_INT, appVersionCode(), appSha256)
            // Arbeitet die Nachrichtenschleife ab, bis die Verbindung abbricht.
            server.run(connection)
            MyzelWearLink.showStatus(R.string.wear_link_partition)
        } catch (e: Exception) {
            Log.w("MyzelWear", "Verbindung beendet", e)
            MyzelWearLink.showStatus(R.string.wear_link_partition)
        } finally {
            // Runs whether serve returned or threw, so the socket is always released and
            // activeSocket cleared before the next accept.
            connection.close()
            activeSocket = null
            lastActivityMillis = SystemClock.elapsedRealtime()
            // Ein Empfangs- oder Test-Zustand endet mit der Verbindung; andere Zustände bleiben stehen.
            stateFlow.update { s ->
                val cur = s.linkState
                s.copy(
                    peerName = null,
                    linkState = if (cur?.kind == LinkStateKind.TEST || cur?.kind == LinkStateKind.RECEIVING) null else cur,
                )
            }
        }
    }

    /** Den Verbindungszustand für die Status-Leiste setzen. */
    @JvmStatic
    fun setConnectionState(state: LinkState?) {
        stateFlow.update { it.copy(linkState = state) }
    }

    /** Die vorgemerkte Nachricht herausnehmen, wenn [id] null ist oder zu ihr passt; sonst null. */
    @JvmStatic
    fun takePendingMessage(id: Int?): PendingMessage? {
        val pending = stateFlow.value.pendingMessage
        // Example: a pending message with id 4 is taken by id 4 or by null. Id 5 leaves it in
        // place and returns null.
        if (pending == null || id != null && pending.id != id) return null
        stateFlow.update { it.copy(pendingMessage = null) }
        return pending
    }

    @JvmStatic
    suspend fun awaitBluetoothAndServe() {
        // If there is no BluetoothManager or adapter, the problem is set to BLUETOOTH_OFF and the
        // method returns for good. A disabled adapter is different: it is polled.
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: run {
            stateFlow.update { it.copy(problem = ListenProblem.BLUETOOTH_OFF) }
            return
        }
        // Die Meldung "Bluetooth aus" nur einmal ins Log schreiben, bis wieder gelauscht wurde.
        var offReported = false
        while (currentCoroutineContext().isActive) {
            try {
                if (!adapter.isEnabled) {
                    if (!offReported) showStatus(R.string.wear_link_bluetooth_off)
                    offReported = true
                    stateFlow.update { it.copy(listening = false, problem = ListenProblem.BLUETOOTH_OFF) }
                    // While Bluetooth is off, the adapter state is checked again every 5 seconds.
                    delay(5000)
                    continue
                }
                offReported = false
                // use closes the RFCOMM server when accept throws, for example when Bluetooth
                // turns off, so the outer loop can open a new one.
                RfcommServer(adapter).use { server ->
                    rfcommServer = server
                    stateFlow.update { it.copy(listening = true, problem = null) }
                    showStatus(R.string.wear_link_listening)
                    while (true) {
                        // Connections are served one at a time: the next accept happens only after
                        // handleConnection returns.
                        handleConnection(server.serverSocket.accept())
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of entering the retry
                // delay.
                throw e
            } catch (e: Exception) {
                // After any other error the loop clears listening, waits 3 seconds and tries
                // again, unless the coroutine was cancelled in the meantime.
                if (!currentCoroutineContext().isActive) return
                Log.w("MyzelWear", "Lauschen unterbrochen", e)
                stateFlow.update { it.copy(listening = false) }
                delay(3000)
            }
        }
    }
}
