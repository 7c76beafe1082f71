package de.dalbevik.myzel.watch

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.bluetooth.BluetoothSocket
import de.dalbevik.myzel.link.AppQuery
import de.dalbevik.myzel.link.AppState
import de.dalbevik.myzel.link.AppStates
import de.dalbevik.myzel.link.Auth
import de.dalbevik.myzel.link.AuthResult
import de.dalbevik.myzel.link.Bye
import de.dalbevik.myzel.link.Hello
import de.dalbevik.myzel.link.Install
import de.dalbevik.myzel.link.InstallStatus
import de.dalbevik.myzel.link.LinkConnection
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.Offer
import de.dalbevik.myzel.link.Ping
import de.dalbevik.myzel.link.Pong
import de.dalbevik.myzel.link.Result
import de.dalbevik.myzel.link.Uninstall
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.evvero.appGraph
import org.evvero.database.FDroidDatabase
import org.evvero.download.DnsCache
import org.evvero.download.DnsWithCache
import org.evvero.download.DownloadModule
import org.evvero.download.DownloadRequestInterceptor
import org.evvero.download.DownloaderFactoryImpl
import org.evvero.download.FDroidMirrorParameterManager
import org.evvero.index.LocalRepoServer
import org.evvero.index.v2.SignerV2
import org.evvero.utils.sha256
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowSigningInfo

/**
 * The watch end of the link in the phone's tests: speaks the link protocol as the watch app's
 * LinkServer does (hello with proof, auth, ping, app states, offer with install, uninstall, bye).
 */
class WatchPeer(var key: LinkKey?, val sdk: Int = 33) {
    val apps = ConcurrentHashMap<String, AppState>()
    /** The hash of the watch app's own APK, as its hello reports it. */
    var appSha256 = ""
    var appVersionCode = 1L
    /** The `<id>:<hex secret>` the watch app's KeyProvider got, when [key] is not set. */
    var handedOver: () -> String? = { null }

    fun serve(connection: LinkConnection) = thread(isDaemon = true) {
        runCatching { run(connection) }
        connection.close()
    }

    private fun run(connection: LinkConnection) {
        val hello = connection.receive() as Hello
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val key = key ?: handedOver()?.split(':')?.let { (id, hex) -> key(id, hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()) }
            ?: return connection.send(Hello(5, "Watch", nonce, sdk = sdk))
        connection.send(Hello(5, "Watch", nonce, key.id, key.proof("watch", hello.nonce, nonce, 5), sdk, appVersionCode, appSha256))
        val auth = connection.receive() as? Auth ?: return
        val ok = auth.proof == key.proof("phone", hello.nonce, nonce, 5)
        connection.send(AuthResult(ok, if (ok) "Angemeldet" else "Schlüssel stimmt nicht"))
        while (ok) {
            when (val message = connection.receive()) {
                is Ping -> connection.send(Pong(message.stamp))
                is AppQuery -> connection.send(AppStates(message.packageNames.map { apps[it] ?: AppState(it, false, 0, "", emptyList(), "") }))
                is Offer -> {
                    val sha256 = connection.receive(message.size, null)
                    connection.send(Result(sha256 == message.sha256, sha256, 1, ""))
                    apps[message.name] = AppState(message.name, true, message.versionCode, "", emptyList(), "de.dalbevik.myzel")
                    connection.send(Install(InstallStatus.SUCCESS, ""))
                    // The watch app (the phone's own package name) restarts as the new build.
                    if (message.name == "org.evvero") {
                        appSha256 = sha256
                        appVersionCode = message.versionCode
                    }
                }
                is Uninstall -> {
                    apps.remove(message.packageName)
                    connection.send(Install(InstallStatus.SUCCESS, ""))
                }
                Bye -> return
                else -> Unit
            }
        }
    }

    companion object {
        fun key(id: String, secret: ByteArray) = LinkKey(id, SecretKeySpec(secret, "HmacSHA256"))
    }
}

/** Runs [block] off the main thread and keeps the main looper going meanwhile, as LiveData needs. */
fun <T> whileLooping(block: suspend CoroutineScope.() -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async(block = block)
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}

/** Each RFCOMM connect reaches [peer] over a fresh socket's pipes. */
@Implements(BluetoothDevice::class)
class ShadowWatchDevice : ShadowBluetoothDevice() {
    @Implementation
    public override fun createRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket {
        val socket = Shadow.newInstanceOf(BluetoothSocket::class.java)
        val pipes = Shadow.extract<ShadowBluetoothSocket>(socket)
        peer?.serve(LinkConnection(pipes.outputStreamSink, pipes.inputStreamFeeder) {})
        return socket
    }

    companion object {
        var peer: WatchPeer? = null
    }
}

/** The phone's database, repositories and settings from the app's graph; downloads as the graph builds them. */
class PhoneParts(private val context: Application) {
    private val graph = appGraph(context)
    val settings = graph.settingsManager()
    val db = graph.db()
    val repoManager = graph.repoManager()
    private val dns = DnsWithCache(settings, DnsCache(settings))
    private val http = DownloadModule.provideHttpManager(settings, dns, FDroidMirrorParameterManager(context, settings, dns))
    val downloaderFactory = DownloaderFactoryImpl(http, settings, DownloadRequestInterceptor())

    /** Adds the repository of [server] with [apks] (`<packageName>_<versionCode>`). */
    fun addRepository(server: LocalRepoServer, vararg apks: String) = runBlocking {
        server.publish(1, *apks)
        repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
        repoManager.addFetchedRepository()
    }

    /** With [server], the watch app's version 2, signed like this app, is in a repository there. */
    fun wearSource(server: LocalRepoServer? = null): MyzelWearSource {
        if (server != null) {
            addRepository(server, "${context.packageName}_2")
            signedWatchBuild(context, db)
        }
        return MyzelWearSource(context, db, repoManager, downloaderFactory)
    }
}

/** The watch app's version 2 in [db]: the local repository's index names no features and no signer, it gets them here. */
fun signedWatchBuild(context: Application, db: FDroidDatabase) {
    val certificate = Signature("0a0b0c")
    val version = db.versionDao.getVersionsByWeight(context.packageName).single()
    db.versionDao.insert(version.copy(featureNames = listOf("android.hardware.type.watch"),
        signer = SignerV2(listOf(sha256(certificate.toByteArray())))))
    val signing = Shadow.newInstanceOf(SigningInfo::class.java)
    Shadow.extract<ShadowSigningInfo>(signing).setSignatures(arrayOf(certificate))
    val pm = shadowOf(context.packageManager)
    pm.getInternalMutablePackageInfo(context.packageName).signingInfo = signing
    pm.setPackageArchiveInfo(File(context.cacheDir, "watch/${version.file.sha256}.apk").path, PackageInfo().apply {
        packageName = context.packageName
        longVersionCode = 2
        signingInfo = signing
    })
}

fun wearSource(context: Application, server: LocalRepoServer? = null) = PhoneParts(context).wearSource(server)

/** Keeps the main looper going until [done], for at most 20 s. */
fun loopUntil(done: () -> Boolean) {
    repeat(4000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    error("timed out")
}
