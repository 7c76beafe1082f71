/*
 * Runs status checks, installs and uninstalls on a paired watch over a Bluetooth link, and first
 * updates the watch-side app when a newer build is available. Every public operation goes through
 * connected. It holds a mutex so that only one session runs at a time, logs in through
 * loginUpToDate, records the reported SDK and version in the store, and runs the caller's block.
 * loginUpToDate picks a target with newerWear, obtains the APK with load, sends it with updateWear
 * and waits in awaitRestart for the watch to come back. Update progress is published through
 * _wearUpdate, while failedSha and failedAt hold back a failed build for fifteen minutes.
 */
package de.dalbevik.myzel.watch

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.InstallStatus
import de.dalbevik.myzel.link.LinkAuthException
import de.dalbevik.myzel.link.LinkClient
import de.dalbevik.myzel.link.Offer
import de.dalbevik.myzel.link.OfferKind
import de.dalbevik.myzel.link.android.LinkKeyStore
import de.dalbevik.myzel.link.android.bluetoothAdapter
import de.dalbevik.myzel.link.android.connectLink
import de.dalbevik.myzel.link.android.hasLinkPermissions
import de.dalbevik.myzel.link.android.toLinkConnection
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import mu.KotlinLogging
import org.evvero.database.AppVersion

class LinkWatchBridge(
    private val context: Context,
    private val store: WatchStore,
    private val wearSource: MyzelWearSource,
) : WatchBridge {
    private val log = KotlinLogging.logger {}
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so every LinkClient created in
     * login can share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Eine Verbindung zur Zeit
    private val mutex = Mutex()
    /**
     * Exposes the store's flow directly, so connected and the UI read the same paired watch.
     */
    override val watch = store.watch

    // Stand des Updates von Myzel Wear; ein gescheitertes Update wird eine Weile
    // nicht wiederholt
    private val _wearUpdate = MutableStateFlow<WearUpdateState?>(null)
    override val wearUpdate = _wearUpdate.asStateFlow()
    /**
     * Written from coroutines on the IO dispatcher and from retryWearUpdate, which may run on
     * another thread, so reads must see the latest write.
     */
    @Volatile
    private var failedAt = 0L
    @Volatile
    private var failedSha = ""

    override fun retryWearUpdate() {
        // Zeroing the timestamp makes mayUpdate's age check pass at once, even for the hash that
        // failed last. Only a Failed state is cleared here; a running download or send keeps its
        // state.
        failedAt = 0
        _wearUpdate.update { if (it is WearUpdateState.Failed) null else it }
    }

    /**
     * Re-read the round-trip time and the states of the given packages,
     * querying the device in chunks of 256 package names.
     */
    override suspend fun check(packageNames: List<String>) =
        connected { client, info ->
            val elapsed = client.ping() / 1_000_000L
            // With 600 names, this sends three appStates requests of 256, 256 and 88 names and
            // flattens the results in request order.
            val packages = packageNames.chunked(256).flatMap { chunk ->
                client.appStates(chunk).map(AppState::toWatchPackage)
            }
            // connected passes pingMillis as 0; the measured value is filled in only here.
            WatchCheck(info.copy(pingMillis = elapsed), packages)
        }

    override suspend fun install(file: File, onStep: (WatchInstallStep) -> Unit) {
        connected { client, _ ->
            val info = context.packageManager.getPackageArchiveInfo(file.path, 0)
            // If the archive cannot be parsed, info is null: the file name stands in as the
            // package name, and the version code below becomes 0.
            val packageName = info?.packageName ?: file.name
            val offer = Offer(
                OfferKind.APK,
                packageName,
                info?.let(PackageInfoCompat::getLongVersionCode) ?: 0,
                file.length(),
                withContext(Dispatchers.IO) { apkSha256(file) },
            )
            onStep(WatchInstallStep.Sending(0f))
            val upload = file.inputStream().use { stream ->
                client.offer(offer, stream) {
                    // The callback value is divided by the file length, so 512 of 2048 bytes
                    // reports 0.25.
                    onStep(WatchInstallStep.Sending(it.toFloat() / offer.size))
                }
            }
            // A rejected upload is reported as Failed, and the install stops without waiting for
            // an outcome.
            if (!upload.ok) return@connected onStep(WatchInstallStep.Failed(upload.message))
            // awaitOutcome has already reported Failed when it returns false, so the install just
            // stops here.
            if (!client.awaitOutcome(onStep)) return@connected
            // The install has already succeeded at this point, so a failed state read is only
            // logged and Installed carries null.
            val state = try {
                client.appStates(listOf(packageName)).singleOrNull()?.toWatchPackage()
            } catch (e: IOException) {
                log.warn(e) { "Stand von $packageName nach der Installation" }
                null
            }
            onStep(WatchInstallStep.Installed(state))
        }
    }

    override suspend fun uninstall(packageName: String, onStep: (WatchInstallStep) -> Unit) {
        connected { client, _ ->
            client.uninstall(packageName)
            // Removed is reported only on SUCCESS; on FAILURE, awaitOutcome has already sent
            // Failed.
            if (client.awaitOutcome(onStep)) onStep(WatchInstallStep.Removed)
        }
    }

    // Wartet auf das Ergebnis der Installation und reicht Bestätigungen an onStep weiter
    private suspend fun LinkClient.awaitOutcome(onStep: (WatchInstallStep) -> Unit): Boolean {
        // Each wait passes 180_000L to nextInstall. Every CONFIRM step is forwarded, and the loop
        // ends on the first other status.
        var step = nextInstall(180_000L)
        while (step.status == InstallStatus.CONFIRM) {
            onStep(WatchInstallStep.Confirm)
            step = nextInstall(180_000L)
        }
        return when (step.status) {
            InstallStatus.SUCCESS -> true
            InstallStatus.FAILURE -> {
                onStep(WatchInstallStep.Failed(step.message))
                false
            }
            // The loop above exits only on SUCCESS or FAILURE; this branch exists only to make the
            // when exhaustive.
            InstallStatus.CONFIRM -> error("unreachable")
        }
    }

    // Meldet sich bei der Uhr an, bringt Myzel Wear dabei auf den neuesten Stand
    // und führt block mit der Verbindung aus
    private suspend fun <T> connected(block: suspend (LinkClient, WatchInfo) -> T): T =
        mutex.withLock {
            // Without a paired watch in the store, no connection is attempted.
            val known = store.watch.value ?: throw WatchException(WatchException.Reason.NOT_SET_UP)
            val ok = loginUpToDate(known)
            val client = ok.client
            val hello = ok.hello
            // On any exception from the store update or the block, the client is closed instead of
            // sent bye, and the exception is rethrown unchanged.
            val result = try {
                store.updateWatch(hello.sdk, hello.appVersionCode)
                block(client, WatchInfo(hello.device, hello.sdk, hello.appVersionCode, 0))
            } catch (e: Exception) {
                log.warn(e) { "Myzel Link: ${e.message}" }
                client.close()
                throw e
            }
            // The result is already complete, so a failing goodbye is ignored.
            runCatching { client.bye() }
            result
        }

    // Anmelden; gibt es eine neuere Myzel Wear, wird sie vorher installiert
    private suspend fun loginUpToDate(paired: PairedWatch): Login.Ok {
        // login either returns Ok with a live client or OtherProtocol with the client already
        // closed.
        val login = login(paired)
        val target = try {
            newerWear(paired, login)
        } catch (e: Exception) {
            // Only an Ok login still holds an open client that must be released before rethrowing.
            if (login is Login.Ok) runCatching { login.client.close() }
            throw e
        }
        // Cases: Ok with no target returns the session unchanged. Ok with a target ends that
        // session and goes on to update. OtherProtocol is fatal unless a target exists and the
        // peer speaks protocol 3 or higher.
        if (login is Login.Ok) {
            if (target == null) return login
            runCatching { login.client.bye() }
        } else if (target == null || (login as Login.OtherProtocol).protocol < 3) {
            throw WatchException(WatchException.Reason.VERSION)
        }
        var wearApk: WearApk? = null
        try {
            wearApk = load(target)
                ?: return login(paired) as? Login.Ok ?: throw WatchException(WatchException.Reason.VERSION)
            // After an Ok login, the default protocol 5 is used; otherwise the peer's protocol is
            // used, so a peer on 4 receives the APK over protocol 4.
            val protocol = (login as? Login.OtherProtocol)?.protocol ?: 5
            return if (updateWear(paired, protocol, wearApk)) awaitRestart(paired, wearApk)
            else login(paired) as? Login.Ok ?: throw WatchException(WatchException.Reason.VERSION)
        } catch (e: CancellationException) {
            // Cancellation propagates without being recorded as an update failure.
            throw e
        } catch (e: Exception) {
            val state = _wearUpdate.value
            // A failure is recorded only while an update state is showing and has not already been
            // recorded. For a bundled target, the state stays null until updateWear sets Sending.
            if (state != null && state !is WearUpdateState.Failed) failed(target.sha256, e.message)
            throw e
        } finally {
            // The APK is handed back to wearSource on every exit path, including returns and
            // exceptions.
            if (wearApk != null) wearSource.discard(wearApk)
        }
    }

    // Die mitgelieferte Version hat Vorrang vor der aus dem Repo
    private suspend fun newerWear(paired: PairedWatch, login: Login): WearTarget? {
        // running is null when the watch speaks another protocol; the version fields below then
        // fall back to the values stored at pairing.
        val running = (login as? Login.Ok)?.hello
        // A bundled APK always wins. If the running app's hash equals it, no update happens and
        // the repo is not consulted.
        wearSource.bundled()?.let { bundled ->
            if (running?.appSha256 == bundled.sha256) return null
            return WearTarget.Bundled(bundled).takeIf { mayUpdate(it.sha256) }
        }
        val installed = running?.appVersionCode ?: paired.wearVersionCode
        val sdk = running?.sdk ?: paired.sdk
        // A repo build qualifies only if its versionCode exceeds the installed one and its hash is
        // not held back by mayUpdate.
        return wearSource.latest(sdk)
            ?.takeIf { it.versionCode > installed }
            ?.let(WearTarget::Repo)
            ?.takeIf { mayUpdate(it.sha256) }
    }

    /**
     * Only WearApkException is turned into a recorded failure and null; any other exception from
     * download propagates to loginUpToDate.
     */
    private suspend fun load(target: WearTarget): WearApk? = when (target) {
        is WearTarget.Bundled -> target.apk
        is WearTarget.Repo -> {
            log.info { "Myzel Wear ${target.version.versionName} laden" }
            _wearUpdate.value = WearUpdateState.Downloading(0f)
            try {
                wearSource.download(target.version) {
                    _wearUpdate.value = WearUpdateState.Downloading(it)
                }
            } catch (e: WearApkException) {
                failed(target.sha256, e.message)
                return null
            }
        }
    }

    /**
     * Each failure path returns failed(...), which is always false, so loginUpToDate falls back to
     * a normal login.
     */
    private suspend fun updateWear(paired: PairedWatch, protocol: Int, wear: WearApk): Boolean {
        log.info { "Myzel Wear aktualisieren (Protokoll $protocol)" }
        _wearUpdate.value = WearUpdateState.Sending(0f)
        // Logs in with the protocol the watch speaks, because an Ok session may not exist at this
        // point.
        val client = (login(paired, protocol) as? Login.Ok)?.client
            ?: return failed(wear.sha256, "Protokoll")
        try {
            try {
                val offer = Offer(OfferKind.APK, wear.packageName, wear.versionCode, wear.file.length(), wear.sha256)
                val upload = wear.file.inputStream().use { stream ->
                    client.offer(offer, stream) {
                        _wearUpdate.value = WearUpdateState.Sending(it.toFloat() / offer.size)
                    }
                }
                if (!upload.ok) return failed(wear.sha256, upload.message)
            } catch (e: IOException) {
                return failed(wear.sha256, e.message)
            }
            try {
                while (true) {
                    // Loops until SUCCESS or FAILURE; each CONFIRM only updates the published
                    // state.
                    val step = client.nextInstall(180_000L)
                    when (step.status) {
                        InstallStatus.CONFIRM -> _wearUpdate.value = WearUpdateState.Confirm
                        InstallStatus.SUCCESS -> break
                        InstallStatus.FAILURE -> return failed(wear.sha256, step.message)
                    }
                }
            } catch (_: IOException) {
                // Ein Abbruch der Verbindung beim Warten zählt als Erfolg
            }
        } finally {
            // The session is closed on every path, because the watch app is expected to restart
            // after the install.
            client.close()
        }
        _wearUpdate.value = WearUpdateState.Restarting
        return true
    }

    private suspend fun awaitRestart(paired: PairedWatch, wear: WearApk): Login.Ok {
        // answered is set when an Ok login reports a different hash; sawOther is set when the
        // watch answered with another protocol. Together they choose the error thrown after 20
        // misses.
        var answered = false
        var sawOther = false
        // Bis zu 20 Versuche im Abstand von drei Sekunden
        repeat(20) {
            // Each attempt waits three seconds first, so all 20 attempts take at least 60 seconds.
            delay(3_000)
            val login = try {
                login(paired)
            } catch (e: WatchException) {
                // Only UNREACHABLE, meaning the watch is still restarting, is retried; other
                // WatchException reasons abort at once.
                if (e.reason != WatchException.Reason.UNREACHABLE) throw e
                null
            } catch (_: IOException) {
                null
            }
            if (login is Login.Ok) {
                // Success requires the running app's hash to equal the APK just sent.
                if (login.hello.appSha256 == wear.sha256) {
                    log.info { "Myzel Wear aktualisiert" }
                    _wearUpdate.value = null
                    return login
                }
                login.client.close()
                answered = true
            }
            if (login is Login.OtherProtocol) sawOther = true
        }
        failed(wear.sha256, "Myzel Wear hat nach dem Update nicht geantwortet")
        if (!answered) {
            throw WatchException(
                if (sawOther) WatchException.Reason.VERSION else WatchException.Reason.UNREACHABLE
            )
        }
        // The watch answered but still runs another build. The failure is recorded, yet the caller
        // gets a usable session on that build.
        return login(paired) as? Login.Ok ?: throw WatchException(WatchException.Reason.VERSION)
    }

    /**
     * A hash that failed 10 minutes ago is blocked; after more than 15 minutes (900,000 ms) it
     * passes again, and any other hash always passes.
     */
    private fun mayUpdate(sha256: String) = sha256 != failedSha || System.currentTimeMillis() - failedAt > 15 * 60_000

    /**
     * Returns false so that callers can write return failed(...).
     */
    private fun failed(sha256: String, message: String?): Boolean {
        log.warn { "Update von Myzel Wear: $message" }
        failedAt = System.currentTimeMillis()
        failedSha = sha256
        _wearUpdate.value = WearUpdateState.Failed(message)
        return false
    }

    // Baut die Verbindung auf; spricht die Uhr ein anderes Protokoll, kommt OtherProtocol zurück
    private suspend fun login(paired: PairedWatch, protocol: Int = 5): Login {
        if (!context.hasLinkPermissions()) throw WatchException(WatchException.Reason.NO_PERMISSION)
        val adapter = context.bluetoothAdapter()
        if (adapter == null || !adapter.isEnabled) throw WatchException(WatchException.Reason.BLUETOOTH_OFF)
        val device = adapter.getRemoteDevice(paired.bluetoothAddress)
        val connection = try {
            // runInterruptible lets cancellation interrupt the blocking connect; an IOException
            // there means UNREACHABLE.
            runInterruptible(Dispatchers.IO) { device.connectLink() }
        } catch (e: IOException) {
            throw WatchException(WatchException.Reason.UNREACHABLE, e)
        }
        val client = LinkClient(connection.toLinkConnection(), scope)
        val hello = try {
            client.hello(
                phoneName(),
                LinkKeyStore::get,
                Build.VERSION.SDK_INT,
                ownVersionCode(),
                protocol,
            )
        } catch (e: LinkAuthException) {
            client.close()
            // A VERSION refusal becomes OtherProtocol carrying the peer's protocol; any other auth
            // refusal becomes REFUSED.
            return when (e.reason) {
                LinkAuthException.Reason.VERSION -> Login.OtherProtocol(e.peerProtocol)
                else -> throw WatchException(WatchException.Reason.REFUSED, e)
            }
        } catch (e: Exception) {
            // Any other failure also closes the client before rethrowing, so no connection is left
            // open.
            client.close()
            throw e
        }
        return Login.Ok(client, hello)
    }

    private fun ownVersionCode() =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** Woher die neue Version von Myzel Wear kommt, mit ihrer Prüfsumme. */
    sealed interface WearTarget {
        val sha256: String

        class Bundled(val apk: WearApk) : WearTarget {
            override val sha256 = apk.sha256
        }

        class Repo(val version: AppVersion) : WearTarget {
            /**
             * The hash is lowercased with Locale.ROOT so that it matches regardless of case in the
             * repo data; a null hash is replaced through orEmpty.
             */
            override val sha256 = version.file.sha256.orEmpty().lowercase(Locale.ROOT)
        }
    }
}
