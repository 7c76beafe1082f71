package de.dalbevik.myzel.watch.setup

import android.app.Application
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.watch.LinkWatchBridge
import de.dalbevik.myzel.watch.ShadowWatchDevice
import de.dalbevik.myzel.watch.WatchStore
import de.dalbevik.myzel.watch.wearSource
import de.dalbevik.myzel.watch.loopUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.github.muntashirakon.adb.StandInAdbDaemon
import java.net.InetAddress
import org.evvero.GraphTestApp
import org.evvero.index.LocalRepoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = GraphTestApp::class, shadows = [ShadowWatchDevice::class])
class WatchSetupTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = WatchStore(context)
    private val server = LocalRepoServer()
    /**
     * wearSource with the server adds a repository holding the watch app's version 2 and marks it
     * as a signed watch build.
     */
    private val wearSource = wearSource(context, server)
    private val setup = WatchSetup(context, store, LinkWatchBridge(context, store, wearSource), wearSource)
    private val address = "00:11:22:33:44:55"

    /**
     * This uses the class's fixed Bluetooth address; the connect port is always port + 1.
     */
    private fun daemon(port: Int, features: Set<String> = setOf("android.hardware.type.watch")) = daemon(port, address, features)

    private fun announce(daemon: StandInAdbDaemon, serial: String) = announce(context, daemon, serial)

    /** On the main thread, as the watch screen's view model runs it. */
    private fun setUp(code: String) {
        // The job runs on the main dispatcher, so it moves forward only while loopUntil idles the
        // main looper. loopUntil fails after 4000 rounds.
        val job = CoroutineScope(Dispatchers.Main).launch { setup.setUp(code) }
        loopUntil { job.isCompleted }
    }

    @After
    fun stop() {
        // Ends the setup, then closes the server each test created.
        setup.stop()
        server.close()
    }

    @Test
    fun aWrongPairingCodeStopsTheSetup() {
        setup.start()
        announce(daemon(37011), "W2")
        // The daemon accepts only 123456, so 654321 fails pairing and no watch is stored.
        setUp("654321")
        assertEquals(SetupProblem.PAIRING_FAILED, setup.state.value.problem)
        assertNull(store.watch.value)
    }

    @Test
    fun aWatchThatAnnouncesNewPortsIsListedWithThem() {
        setup.start()
        // The first announcement of W3 carries ports 37031 and 37032. The second, under the same
        // serial and therefore the same name, carries 37041 and 37042. Only one device may be
        // listed, with the new connect port.
        announce(StandInAdbDaemon("127.0.0.1", 37031, 37032, "123456", emptyMap(), emptySet(), address), "W3")
        announce(daemon(37041), "W3")
        assertEquals(listOf(37042), setup.state.value.devices.map { it.connect?.port })
    }

    @Test
    fun aDeviceThatIsNoWatchIsHidden() {
        setup.start()
        // An empty feature set means the device does not report android.hardware.type.watch.
        val daemon = daemon(37021, features = emptySet())
        announce(daemon, "P1")
        // Setting it up with the right code hides it under serial P1, leaves the device list empty
        // and stores no watch.
        setUp("123456")
        assertEquals(listOf("P1"), store.hiddenDevices.value.map { it.serial })
        assertEquals(emptyList<AdbDevice>(), setup.state.value.devices)
        assertNull(store.watch.value)
    }
}

/** A stand-in watch's ADB daemon, paired by the code 123456. */
fun daemon(port: Int, address: String, features: Set<String> = setOf("android.hardware.type.watch")) = StandInAdbDaemon(
    "127.0.0.1", port, port + 1, "123456",
    mapOf("ro.product.manufacturer" to "Google", "ro.product.model" to "Pixel Watch", "ro.build.version.sdk" to "33"),
    features, address,
).register()

/** The daemon's pairing and connect services show up over mDNS as `adb-<serial>-<random>`. */
fun announce(context: Application, daemon: StandInAdbDaemon, serial: String): String {
    // The shadow exposes the listeners and callbacks that the code under test registered with
    // NsdManager.
    val nsd = shadowOf(context.getSystemService(NsdManager::class.java))
    // Serial W3 gives adb-W3-x1y2. A repeated announce of one serial reuses the same name.
    val name = "adb-$serial-x1y2"
    // Both service types are announced under that name, the pairing port first and then the
    // connect port.
    for ((type, servicePort) in listOf("_adb-tls-pairing._tcp" to daemon.pairingPort, "_adb-tls-connect._tcp" to daemon.connectPort)) {
        val found = NsdServiceInfo().apply { serviceName = name; serviceType = type }
        // The !! throws if nothing listens for this service type yet.
        nsd.getDiscoveryListeners(type)!!.forEach { it.onServiceFound(found) }
        // This needs a service info callback registered for the found service. The update gives it
        // the port and the daemon's host address.
        nsd.getServiceInfoCallbacks(found)!!.forEach {
            it.onServiceUpdated(NsdServiceInfo().apply {
                serviceName = name; serviceType = type; port = servicePort
                hostAddresses = listOf(InetAddress.getByName(daemon.host))
            })
        }
    }
    // Lets main-thread work queued by the callbacks run before the caller reads the setup's state.
    shadowOf(Looper.getMainLooper()).idle()
    return name
}
