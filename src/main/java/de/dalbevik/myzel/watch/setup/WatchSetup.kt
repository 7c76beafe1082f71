/*
 * Sets up a watch over wireless ADB in two phases: start() merges discovered ADB devices,
 * remembered endpoints and hidden serials into the published SetupState, and setUp() then runs the
 * applicable SetupStep entries in declaration order. Each step runs through run() on the IO
 * dispatcher, takes the Session returned by the previous step and returns the one the next step
 * reads. CONNECT must therefore precede the steps that dereference session.adb, INSTALL must
 * precede those using wearPackage, and KEY must precede BLUETOOTH. Failures end up in the state as
 * problem and detail instead of propagating, except cancellation. One WatchAdb is created lazily,
 * shared by pairing and connecting, and closed by stop().
 */
package de.dalbevik.myzel.watch.setup

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import de.dalbevik.myzel.link.LinkClient
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.android.LinkKeyStore
import de.dalbevik.myzel.link.android.bluetoothAdapter
import de.dalbevik.myzel.link.android.connectLink
import de.dalbevik.myzel.link.android.toLinkConnection
import de.dalbevik.myzel.link.deviceName
import de.dalbevik.myzel.link.toHex
import de.dalbevik.myzel.watch.HiddenDevice
import de.dalbevik.myzel.watch.MyzelWearSource
import de.dalbevik.myzel.watch.PairedWatch
import de.dalbevik.myzel.watch.WatchBridge
import de.dalbevik.myzel.watch.WatchException
import de.dalbevik.myzel.watch.WatchStore
import de.dalbevik.myzel.watch.WearApkException
import de.dalbevik.myzel.watch.phoneName
import io.github.muntashirakon.adb.AdbAuthenticationFailedException
import io.github.muntashirakon.adb.AdbPairingRequiredException
import java.io.IOException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import mu.KotlinLogging

/**
 * Sucht die Uhr über WLAN-ADB und richtet sie Schritt für Schritt ein.
 */
class WatchSetup(
    private val context: Context,
    private val store: WatchStore,
    private val bridge: WatchBridge,
    private val wearSource: MyzelWearSource,
) {
    private val log = KotlinLogging.logger {}

    private val discovery = AdbDiscovery(context)
    /**
     * Created on first use by watchAdb() and reused by PAIR and CONNECT; stop() closes it and
     * clears it.
     */
    private var adb: WatchAdb? = null
    /**
     * Non-null while a search is active, which is what makes start() return early on a repeated
     * call.
     */
    private var searchScope: CoroutineScope? = null

    private val _state = MutableStateFlow(SetupState())
    val state: StateFlow<SetupState> = _state.asStateFlow()

    /**
     * The collector runs on Main, so every state update it makes happens on the main thread.
     * combine re-evaluates whenever the discovered devices or the hidden list change, but
     * store.rememberedAdb is only read, not observed, so a change to it appears on the next
     * emission.
     */
    fun start() {
        if (searchScope != null) return
        discovery.start()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        searchScope = scope
        scope.launch {
            combine(discovery.devices, store.hiddenDevices) { found, hidden ->
                // Remembered endpoints fill in only names whose find has no connect endpoint, and
                // are marked remembered.
                val remembered = store.rememberedAdb.filterKeys { found[it]?.connect == null }
                    .mapValues { (name, endpoint) ->
                        found[name]?.copy(connect = endpoint, remembered = true)
                            ?: AdbDevice(name, connect = endpoint, remembered = true)
                    }
                // Devices whose serial matches a hidden one are dropped; hiddenCount is the number
                // removed.
                val all = (found + remembered).values
                // Example: found holds A and B, and B's serial is hidden, so devices is [A] and
                // the count is 2 - 1 = 1.
                val seen = hidden.mapTo(HashSet()) { it.serial }
                val devices = all.filterNot { it.serial in seen }.sortedWith(AdbDeviceNameComparator())
                devices to all.size - devices.size
            }.collect { (devices, hiddenCount) ->
                _state.update { state ->
                    // Die gewählte Uhr bleibt, solange sie noch da ist oder die Einrichtung läuft;
                    // sonst wird die erste koppelbare gewählt.
                    val now = state.selected
                        ?.takeIf { it in devices.map(AdbDevice::name) || state.running }
                        ?: devices.firstOrNull { it.pairing != null }?.name
                    // The devices are compared whole, so a watch that announces new endpoints
                    // replaces its old entry.
                    if (now == state.selected && hiddenCount == state.hiddenCount && devices == state.devices) {
                        // Keeping the unchanged state also keeps an existing problem, which the
                        // copy branch would drop when no setup is running.
                        state
                    } else {
                        // A changed list clears a stale problem from an earlier run, unless a run
                        // is in progress and still needs it.
                        state.copy(
                            devices = devices, selected = now, hiddenCount = hiddenCount,
                            problem = state.problem.takeIf { state.running },
                        )
                    }
                }
            }
        }
    }

    /**
     * After this, start() may be called again because searchScope is null; an error while closing
     * adb is ignored.
     */
    fun stop() {
        discovery.stop()
        searchScope?.cancel()
        searchScope = null
        runCatching { adb?.close() }
        adb = null
    }

    /**
     * The name is not checked here; if it is not in devices, setUp() fails with NO_WATCH.
     */
    fun select(name: String) = _state.update { it.copy(selected = name) }

    /**
     * Blendet die Uhr aus der Liste aus und verwirft ihre gemerkte ADB-Adresse.
     */
    fun hide(name: String) {
        // An unknown name changes nothing, including the remembered endpoint.
        val device = _state.value.devices
            .firstOrNull { it.name == name } ?: return
        store.forgetAdb(name)
        _state.update {
            // Progress is cleared in every case, but the selection is cleared only if it was the
            // hidden device.
            it.copy(selected = it.selected.takeIf { selected -> selected != name },
                steps = emptyList(), done = emptySet(), problem = null, detail = null)
        }
        // Once the hidden list emits this serial, the combine in start() drops the device and
        // counts it in hiddenCount.
        store.hideDevice(HiddenDevice(serial = device.serial, name = ""))
    }

    /** Setzt den Fortschritt der Einrichtung zurück. */
    fun reset() = _state.update { it.copy(steps = emptyList(), done = emptySet(), problem = null, finished = false) }

    /**
     * Führt alle Schritte der Einrichtung nacheinander aus.
     *
     * Ohne Kopplungscode entfällt der Schritt [SetupStep.PAIR].
     */
    suspend fun setUp(pairingCode: String?) {
        // A second call while a run is in progress returns without doing anything.
        if (_state.value.running) return
        // Example: a null or "  " code yields every step except PAIR, in the order the enum
        // declares them.
        val applicable = SetupStep.entries.filter { step ->
            step != SetupStep.PAIR || !pairingCode.isNullOrBlank()
        }
        // Clearing every result field keeps a failure from an earlier run from showing during this
        // one.
        _state.update {
            it.copy(
                running = true, steps = applicable, current = null, done = emptySet(),
                problem = null, linkProblem = null, detail = null, failedDevice = null, finished = false,
            )
        }
        // Declared outside the try so the SetupFailure handler can still report which watch
        // failed.
        var selectedName: String? = null
        try {
            val device = _state.value.devices
                .firstOrNull { it.name == _state.value.selected }
                ?: throw SetupFailure(SetupProblem.NO_WATCH)
            selectedName = device.name
            // Die Sitzung überlebt einen Schritt, indem das Ergebnis an den nächsten weitergereicht wird.
            var session = Session(device)
            // A step is added to done only after it returns, so after a failure done lists exactly
            // the completed steps.
            for (step in applicable) {
                _state.update { it.copy(current = step) }
                // Steps issue blocking ADB and Bluetooth calls, hence the IO dispatcher.
                session = withContext(Dispatchers.IO) { run(step, session, pairingCode) }
                _state.update { it.copy(done = it.done + step) }
            }
            _state.update { it.copy(finished = true) }
        } catch (failure: SetupFailure) {
            // failedDevice carries the watch name only for NOT_PAIRED and NOT_REACHABLE. Every
            // other problem leaves it null.
            log.warn(failure) { "Einrichtung: ${failure.problem}" }
            // Nur bei NOT_PAIRED und NOT_REACHABLE wird der Name der Uhr mitgegeben.
            val stillTheWatch = failure.problem == SetupProblem.NOT_PAIRED ||
                failure.problem == SetupProblem.NOT_REACHABLE
            _state.update {
                it.copy(
                    problem = failure.problem,
                    detail = failure.message,
                    linkProblem = failure.linkProblem,
                    failedDevice = selectedName.takeIf { stillTheWatch },
                )
            }
        } catch (failure: CancellationException) {
            // Rethrown so the coroutine is actually cancelled; without this, the generic Exception
            // handler below would swallow it.
            throw failure
        } catch (failure: Exception) {
            log.warn(failure) { "Einrichtung fehlgeschlagen" }
            _state.update {
                // Example: an IOException without a message gives the detail "IOException: null".
                it.copy(problem = SetupProblem.FAILED,
                    detail = "${failure::class.java.simpleName}: ${failure.message}")
            }
        } finally {
            // Runs on success, failure and cancellation alike, so running never stays true.
            _state.update { it.copy(running = false, current = null) }
        }
    }

    private suspend fun run(step: SetupStep, session: Session, pairingCode: String?): Session = when (step) {
        SetupStep.PAIR -> {
            // The pairing endpoint comes from discovery; without one the watch is not offering
            // pairing.
            val pairing = session.device.pairing
                ?: throw SetupFailure(SetupProblem.PAIRING_CLOSED)
            val paired = try {
                // pairingCode is non-null here because PAIR is only in the applicable list when
                // the code is non-blank; surrounding whitespace is trimmed.
                watchAdb().pair(pairing.host, pairing.port, pairingCode!!.trim())
            } catch (failure: Exception) {
                throw SetupFailure(SetupProblem.PAIRING_FAILED, detail = failure.message, cause = failure)
            }
            // A plain false from pair() is reported without detail, unlike a thrown exception.
            if (!paired) {
                throw SetupFailure(SetupProblem.PAIRING_FAILED)
            }
            session
        }

        // The result carries the connected WatchAdb and the device name that later steps use.
        SetupStep.CONNECT -> session.connected(connectAdb(session.device))

        SetupStep.INSTALL -> session.install()

        SetupStep.PERMISSIONS -> {
            // Set by CONNECT earlier in the same run.
            val adb = session.adb!!
            // Any output from appops counts as failure and is reported as INSTALL_FAILED with that
            // output.
            val appops = adb.exec("appops set ${session.wearPackage} REQUEST_INSTALL_PACKAGES allow")
            if (appops.isNotEmpty()) {
                throw SetupFailure(SetupProblem.INSTALL_FAILED, appops)
            }
            // The output of both grants is ignored, so a failed grant does not stop the setup.
            adb.exec("pm grant ${session.wearPackage} android.permission.BLUETOOTH_CONNECT")
            adb.exec("pm grant ${session.wearPackage} android.permission.POST_NOTIFICATIONS")
            session
        }

        SetupStep.KEY -> session.copy(keyId = handOverKey(session.adb!!, session.wearPackage))

        SetupStep.START -> {
            val adb = session.adb!!
            // Launches MainActivity inside whatever package INSTALL reported.
            adb.exec("am start -n ${session.wearPackage}/de.dalbevik.myzel.wear.MainActivity")
            session
        }

        SetupStep.BLUETOOTH -> {
            val adb = session.adb!!
            // keyId was set by KEY; it is the empty string if KEY did not run.
            val mac = findBluetoothAddress(adb, session.keyId)
            // Non-numeric output yields sdk 0.
            val sdk = adb.exec("getprop ro.build.version.sdk").toIntOrNull() ?: 0
            // The watch is saved before TEST, so a failing link check still leaves a stored
            // PairedWatch.
            store.save(PairedWatch(
                name = session.name,
                serial = session.device.serial,
                bluetoothAddress = mac,
                keyId = session.keyId,
                wearPackage = session.wearPackage,
                sdk = sdk,
                wearVersionCode = 0L,
            ))
            session
        }

        // Returns the session unchanged on success.
        SetupStep.TEST -> checkLink(session)

        SetupStep.WIFI_OFF -> {
            // Each command is wrapped separately, so a failure here never fails the setup and the
            // disconnect is still attempted.
            runCatching { session.adb!!.exec("settings put global adb_wifi_enabled 0") }
            runCatching { session.adb!!.disconnect() }
            session
        }
    }

    private fun Session.connected(adb: WatchAdb): Session {
        val manufacturer = adb.exec("getprop ro.product.manufacturer")
        val model = adb.exec("getprop ro.product.model")
        // Falls back to the serial when deviceName() yields an empty string.
        val name = deviceName(manufacturer, model).ifEmpty { device.serial }

        if (!adb.isWatch()) {
            // Kein Uhr: Verbindung trennen, Adresse vergessen und das Gerät ausblenden.
            runCatching { adb.disconnect() }
            // Clearing the selection and hiding by serial keep the same device from being picked
            // again.
            store.forgetAdb(device.name)
            _state.update { it.copy(selected = null) }
            store.hideDevice(HiddenDevice(serial = device.serial, name = name))
            throw SetupFailure(
                SetupProblem.NOT_A_WATCH,
                name,
            )
        }
        // Nur eine geprüfte Uhr darf eine gemerkte Adresse bekommen.
        store.rememberAdb(device.name, device.connect!!)
        return copy(adb = adb, name = name)
    }

    private suspend fun Session.install(): Session {
        val adb = adb!!
        // sdk falls back to 0 and is passed to latest() to choose a download.
        val sdk = adb.exec("getprop ro.build.version.sdk").toIntOrNull() ?: 0
        // The bundled APK wins; otherwise the latest download is fetched, and when neither exists
        // the step fails with NO_WEAR_APK.
        val apk = wearSource.bundled()
            ?: wearSource.latest(sdk)?.let {
                try {
                    wearSource.download(it)
                } catch (failure: WearApkException) {
                    throw SetupFailure(SetupProblem.WEAR_DOWNLOAD_FAILED, failure.message, failure)
                }
            }
            ?: throw SetupFailure(SetupProblem.NO_WEAR_APK)

        try {
            var result = adb.install(apk.file)
            // Eine unverträgliche ältere Fassung wird entfernt und die Installation wiederholt.
            val incompatible = result.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE")
            if (incompatible) {
                // The retry's result replaces the first one, so only the second attempt is judged
                // below.
                adb.exec("pm uninstall ${apk.packageName}")
                result = adb.install(apk.file)
            }
            // Eine bereits neuere Fassung auf der Uhr gilt ebenfalls als Erfolg.
            val downgrade = result.contains("INSTALL_FAILED_VERSION_DOWNGRADE")
            // Example: "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]" passes, while any other output
            // not starting with "Success" becomes INSTALL_FAILED with that output as detail.
            if (!result.startsWith("Success") && !downgrade) {
                throw SetupFailure(SetupProblem.INSTALL_FAILED, result)
            }
        } finally {
            // The APK is discarded whether installation succeeded or threw.
            wearSource.discard(apk)
        }
        return copy(wearPackage = apk.packageName)
    }

    /**
     * Prüft die Verbindung zur Uhr.
     *
     * Eine unerreichbare Uhr wird bis zu sechsmal im Abstand von zwei Sekunden erneut versucht.
     */
    private suspend fun checkLink(session: Session): Session {
        // Six calls in total with five two-second waits between them, about ten seconds of delay
        // before giving up.
        var attempt = 1
        while (true) {
            try {
                bridge.check()
                return session
            } catch (failure: WatchException) {
                // Any reason other than UNREACHABLE fails at once; the reason's name becomes the
                // detail and the reason itself becomes linkProblem.
                if (failure.reason != WatchException.Reason.UNREACHABLE || attempt >= 6) {
                    throw SetupFailure(SetupProblem.LINK_FAILED, failure.reason.name, failure, failure.reason)
                }
                attempt++
                delay(2000)
            }
        }
    }

    private suspend fun connectAdb(device: AdbDevice): WatchAdb {
        // Without a connect endpoint there is nothing to connect to.
        val endpoint = device.connect ?: throw SetupFailure(SetupProblem.NOT_REACHABLE)
        val adb = watchAdb()
        // Eine bestehende Verbindung vorher trennen.
        runCatching { adb.disconnect() }

        // Four attempts with three five-second waits between them.
        var attempt = 1
        while (true) {
            try {
                adb.connect(endpoint.host, endpoint.port)
                return adb
            } catch (failure: Exception) {
                // Maßgeblich ist die innerste Ursache.
                val report = generateSequence(failure as Throwable) { it.cause }.last()
                // A rejection is never retried; it means pairing is needed first.
                if (report.isRejected()) throw SetupFailure(SetupProblem.NOT_PAIRED, failure.message, failure)

                // Nur vorübergehende Netzfehler werden wiederholt, höchstens viermal.
                val transient = report is NoRouteToHostException || report is SocketTimeoutException
                // Any other error, or a transient one on the fourth attempt, ends as
                // NOT_REACHABLE.
                if (attempt >= 4 || !transient) throw SetupFailure(SetupProblem.NOT_REACHABLE, failure.message, failure)

                attempt++
                delay(5000)
            }
        }
    }

    /**
     * Ob die Uhr die Verbindung abgewiesen hat, weil das Telefon nicht gekoppelt ist.
     */
    private fun Throwable.isRejected(): Boolean = this is AdbPairingRequiredException ||
        this is AdbAuthenticationFailedException ||
        (javaClass == IOException::class.java && message == "Connection failed")

    /**
     * Lazily created with the store's key directory and cached in adb.
     */
    private fun watchAdb(): WatchAdb = adb ?: WatchAdb(store.adbKeyDir).also { adb = it }

    /**
     * Erzeugt ein neues Geheimnis, speichert es lokal und übergibt es der Uhr.
     *
     * Gibt die ID des Geheimnisses zurück.
     */
    private fun handOverKey(adb: WatchAdb, wearPackage: String): String {
        // The key is imported locally before being sent, so the phone already holds it when the
        // watch accepts it; on every handled failure it is deleted again.
        val (id, secret) = LinkKey.generate()
        try {
            LinkKeyStore.import(id, secret)
            val reply = adb.exec(
                "content call --uri content://$wearPackage.key --method setKey --arg $id:${secret.toHex()}",
            )
            // Only a reply containing "ok=true" counts as accepted; anything else is reported as
            // KEY_FAILED with the reply as detail.
            if (!reply.contains("ok=true")) {
                LinkKeyStore.delete(id)
                throw SetupFailure(SetupProblem.KEY_FAILED, reply)
            }
        } catch (failure: IOException) {
            LinkKeyStore.delete(id)
            throw SetupFailure(SetupProblem.KEY_FAILED, detail = failure.message, cause = failure)
        } finally {
            // The secret bytes are zeroed on every path once the call finishes.
            secret.fill(0)
        }
        return id
    }

    /**
     * Ermittelt die Bluetooth-Adresse der Uhr unter den gekoppelten Geräten.
     *
     * Zuerst über die Adresse, die die Uhr selbst meldet; sonst wird jedes gekoppelte Gerät
     * gefragt, ob es mit dem übergebenen Schlüssel antwortet.
     */
    private suspend fun findBluetoothAddress(adb: WatchAdb, keyId: String): String {
        // A missing adapter and an empty bonded set both end as NOT_BONDED.
        val bonded = context.bluetoothAdapter()?.bondedDevices.orEmpty().ifEmpty { null }
            ?: throw SetupFailure(SetupProblem.NOT_BONDED)
        // The sequence is lazy, so dumpsys runs only when the first read throws or does not yield
        // a valid address.
        val reads = sequenceOf<() -> String>(
            { adb.exec("settings get secure bluetooth_address") },
            { OWN_ADDRESS.find(adb.exec("dumpsys bluetooth_manager"))?.groupValues?.get(1) ?: "" },
        )
        // 02:00:00:00:00:00 ist eine verdeckte Adresse und taugt nicht zum Vergleich.
        val own = reads
            .mapNotNull { runCatching { it() }.getOrNull()?.trim()?.uppercase(Locale.ROOT) }
            .firstOrNull { MAC.matches(it) && it != "02:00:00:00:00:00" }
        // own is uppercased, so this match needs no case folding.
        bonded.firstOrNull { it.address == own }?.let { return it.address }

        // Sorting on a Boolean descending puts wearables first, so likely watches are probed
        // before the others.
        for (device in bonded.sortedByDescending { it.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.WEARABLE }) {
            if (answersWithKey(device, keyId)) return device.address
        }
        // own may be null here; it is passed as the detail.
        throw SetupFailure(SetupProblem.NOT_BONDED, own)
    }

    /**
     * Prüft über Bluetooth, ob das Gerät mit dem Schlüssel [keyId] antwortet.
     */
    private suspend fun answersWithKey(device: BluetoothDevice, keyId: String): Boolean {
        // A failed Bluetooth connect simply means this device is not the watch.
        val socket = runCatching { runInterruptible(Dispatchers.IO) { device.connectLink() } }.getOrNull()
            ?: return false
        // A scope per probe, cancelled in finally, so the client's coroutines do not outlive the
        // check.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            // The keys lambda supplies the secret only for keyId, so hello succeeds only if the
            // peer asks for that key; any exception returns false.
            LinkClient(socket.toLinkConnection(), scope).use { client ->
                client.hello(phoneName(), keys = { if (it == keyId) LinkKeyStore.get(it) else null })
                // Failure to say goodbye does not undo a successful hello.
                runCatching { client.bye() }
            }
            return true
        } catch (failure: Exception) {
            return false
        } finally {
            // Closed even after use, on every path.
            socket.close()
            scope.cancel()
        }
    }

    /**
     * Die Uhr und die Sitzungsdaten, die über die Schritte getragen werden.
     */
    private data class Session(
        val device: AdbDevice,
        val adb: WatchAdb? = null,
        val name: String = device.serial,
        /** Das Wear-Paket fehlt bis zur Installation. */
        val wearPackage: String = "",
        /** Die Schlüssel-ID fehlt bis zur Übergabe. */
        val keyId: String = "",
    )

    private companion object {
        /** Eigene Adresse der Uhr in der Ausgabe von `dumpsys bluetooth_manager`. */
        private val OWN_ADDRESS = Regex("""^\s*address:\s*(\S+)""", RegexOption.MULTILINE)
        /**
         * Only uppercase hex matches, which is why the reads are uppercased first; matches()
         * requires the whole string.
         */
        private val MAC = Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")
    }
}
