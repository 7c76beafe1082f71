/*
 * Tests LinkWatchBridge against a WatchPeer reached through ShadowWatchDevice over a shadowed
 * Bluetooth socket. linkReady grants BLUETOOTH_CONNECT and enables the adapter. pairedWatch does
 * that, then imports a fresh link key, saves a PairedWatch under the key's id and makes a
 * WatchPeer holding the same key the other end of every socket. Each test pairs first in @Before
 * and runs bridge calls inside whileLooping, so the main looper keeps turning while they wait.
 */
package de.dalbevik.myzel.watch

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.link.android.LinkKeyStore
import java.io.File
import org.junit.Assert.assertEquals
import org.evvero.GraphTestApp
import org.evvero.index.LocalRepoServer
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** As on a phone: Bluetooth on and the link permission granted. */
fun linkReady(context: Application) {
    shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    // The adapter comes from the shadowed BluetoothManager; the bridge needs it enabled as well as
    // the permission.
    shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
}

/** A watch paired with a fresh link key, whose other end is the returned peer. */
fun pairedWatch(context: Application, store: WatchStore): WatchPeer {
    linkReady(context)
    val (id, secret) = LinkKey.generate()
    // The secret goes into LinkKeyStore under its id, and the saved PairedWatch carries that id,
    // so the phone side proves itself with the key the peer holds.
    LinkKeyStore.import(id, secret)
    store.save(PairedWatch("Watch", "serial", "00:11:22:33:44:55", id, "de.dalbevik.myzel.wear", 33, 1))
    // Setting ShadowWatchDevice.peer makes every later RFCOMM connect reach this peer. The
    // returned reference lets tests read or change its apps, version and key.
    return WatchPeer(WatchPeer.key(id, secret)).also { ShadowWatchDevice.peer = it }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class, shadows = [ShadowWatchDevice::class])
class LinkWatchBridgeTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = WatchStore(context)
    private val bridge = LinkWatchBridge(context, store, wearSource(context))
    private lateinit var peer: WatchPeer

    @Before
    fun pair() {
        peer = pairedWatch(context, store)
    }

    /**
     * The file holds 200,000 bytes cycling through all 256 byte values via toByte(). The peer
     * compares the SHA-256 it receives with the one in the offer.
     */
    private fun apk() = File(context.cacheDir, "org.example.clock").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }

    @Test
    fun checkReportsTheWatchAndItsApps() = whileLooping {
        bridge.install(apk()) {}
        // The first package was installed just above and the second never was. The peer answers in
        // the requested order, so installed reads true, then false.
        val check = bridge.check(listOf("org.example.clock", "org.example.none"))
        assertEquals("Watch", check.info.name)
        assertEquals(listOf(true, false), check.packages.map { it.installed })
    }

    @Test
    fun theWatchAppIsUpdatedFromTheRepositoryBeforeTheCheck() = LocalRepoServer().use { server ->
        val bridge = LinkWatchBridge(context, store, wearSource(context, server))
        // With the server, wearSource publishes and signs version 2 of the watch app, and check
        // first updates it. The peer takes the offer's versionCode only for the name org.evvero,
        // so it then reports 2, and wearUpdate ends up null.
        whileLooping { bridge.check() }
        assertEquals(2L, peer.appVersionCode)
        assertEquals(null, bridge.wearUpdate.value)
    }

    @Test
    fun withoutAPairedWatchNothingIsTried() = whileLooping {
        store.forget()
        // If check returns normally, exceptionOrNull is null and the cast throws, failing the
        // test.
        val failure = runCatching { bridge.check() }.exceptionOrNull() as WatchException
        assertEquals(WatchException.Reason.NOT_SET_UP, failure.reason)
    }
}
