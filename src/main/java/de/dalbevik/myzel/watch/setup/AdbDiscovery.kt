/*
 * Tracks watches on the local network that announce the ADB TLS pairing and connect services over
 * DNS-SD, keeping one entry per service name in a state flow. start() registers one discovery
 * listener per service type. Each found service is resolved to an address: on API 34 and later
 * through a lasting info callback, before that through a one-shot resolve. Every result or loss
 * goes through update(), which fills or clears the pairing or connect slot of that entry. stop()
 * releases all listeners and callbacks, and start() calls it first.
 */
package de.dalbevik.myzel.watch.setup

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import de.dalbevik.myzel.watch.Endpoint
import java.net.Inet4Address
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import mu.KotlinLogging

/**
 * Sucht per Multicast-DNS nach Uhren, die ihre ADB-Dienste zum Paaren und
 * Verbinden ankündigen, und führt die Funde in [devices] nach Dienstnamen.
 */
class AdbDiscovery(context: Context) {

    private val log = KotlinLogging.logger {}
    private val nsd = context.getSystemService(NsdManager::class.java)!!
    /**
     * API 34 info callbacks are delivered on this single thread, and older-API resolve retries
     * wait on it, so these run one after another.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Listeners registered by start(); stop() unregisters them and clears the list.
     */
    private val discoveries = mutableListOf<NsdManager.DiscoveryListener>()
    /**
     * Held as Any and cast only behind the API 34 check, so the type is not named on older
     * systems. It has its own lock because registration happens on NSD callback threads while
     * stop() may run elsewhere.
     */
    private val callbacks = mutableListOf<Any>() // ServiceInfoCallback, nur ab API 34

    /**
     * Keyed by mDNS service name. An entry exists only while at least one of its two endpoints is
     * known.
     */
    private val _devices = MutableStateFlow<Map<String, AdbDevice>>(emptyMap())
    val devices: StateFlow<Map<String, AdbDevice>> = _devices.asStateFlow()

    /** Startet beide Suchen – Pairing- und Verbindungsgeräte melden sich getrennt. */
    fun start() {
        // Releases listeners from an earlier start, so a second call does not leave two searches
        // feeding the map.
        stop()
        for (type in listOf(SERVICE_PAIRING, SERVICE_CONNECT)) {
            val listener = discoveryListener(type)
            nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
            discoveries += listener
        }
    }

    fun stop() {
        for (discovery in discoveries) {
            // A failure for one listener is swallowed, so the remaining ones are still stopped and
            // the list is still cleared.
            runCatching { nsd.stopServiceDiscovery(discovery) }
        }
        discoveries.clear()
        synchronized(callbacks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                for (callback in callbacks) {
                    runCatching { nsd.unregisterServiceInfoCallback(callback as NsdManager.ServiceInfoCallback) }
                }
            }
            callbacks.clear()
        }
    }

    private fun discoveryListener(type: String) = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(info: NsdServiceInfo) = resolve(info, type)
        // Passing null clears only the slot of this service type; the entry survives if the other
        // port is still known.
        override fun onServiceLost(info: NsdServiceInfo) = update(info.serviceName, type, null)
        override fun onDiscoveryStarted(serviceType: String) {
            log.info { "mDNS-Suche nach $serviceType läuft" }
        }
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            log.warn { "mDNS-Suche nach $serviceType nicht gestartet: $errorCode" }
        }
        override fun onDiscoveryStopped(serviceType: String) = Unit
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
    }

    /** Löst den Fundort auf – ab API 34 fortlaufend über den Callback, davor einmalig per Alt-API. */
    private fun resolve(info: NsdServiceInfo, type: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val callback = object : NsdManager.ServiceInfoCallback {
                override fun onServiceUpdated(updated: NsdServiceInfo) =
                    update(updated.serviceName, type, endpoint(updated))
                override fun onServiceLost() = update(info.serviceName, type, null)
                override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) = Unit
                override fun onServiceInfoCallbackUnregistered() = Unit
            }
            synchronized(callbacks) {
                // Registering and recording under one lock keeps stop() from clearing the list
                // between the two steps, which would leave a registered callback it never
                // unregisters.
                nsd.registerServiceInfoCallback(info, executor, callback)
                callbacks += callback
            }
        } else {
            @Suppress("DEPRECATION")
            nsd.resolveService(info, object : NsdManager.ResolveListener {
                override fun onServiceResolved(resolved: NsdServiceInfo) =
                    update(resolved.serviceName, type, endpoint(resolved))
                // Only one resolve may run at a time here; one that meets another tries again shortly.
                override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                    // The retry sleeps on the single executor thread, so repeated collisions queue
                    // behind one another. Any other error code drops this find without a log
                    // entry.
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) executor.execute { Thread.sleep(100); resolve(info, type) }
                }
            })
        }
    }

    private fun endpoint(info: NsdServiceInfo): Endpoint? {
        val addresses = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            info.hostAddresses
        } else {
            @Suppress("DEPRECATION")
            listOfNotNull(info.host)
        }
        // IPv4 bevorzugen, sonst die erste Adresse nehmen.
        val address = addresses.firstOrNull { it is Inet4Address } ?: addresses.firstOrNull()
            ?: return null
        val host = address.hostAddress ?: return null
        return Endpoint(host, info.port)
    }

    private fun update(name: String, type: String, endpoint: Endpoint?) {
        // Building the new map inside update() keeps concurrent callbacks from overwriting each
        // other's changes. Example: an entry has pairing and connect set and pairing is lost, so
        // only connect remains and the entry stays. When connect is lost too, both are null and
        // the name is removed.
        _devices.update { current ->
            val device = current[name] ?: AdbDevice(name)
            val updated = if (type == SERVICE_PAIRING) device.copy(pairing = endpoint)
            else device.copy(connect = endpoint)
            // Ohne jeden Port ist die Uhr nicht mehr auffindbar – sie also ganz vergessen.
            if (updated.pairing == null && updated.connect == null) current - name
            else current + (name to updated)
        }
    }

    companion object {
        /**
         * DNS-SD service types under which the ADB TLS pairing and connect ports are announced.
         */
        private const val SERVICE_PAIRING = "_adb-tls-pairing._tcp"
        private const val SERVICE_CONNECT = "_adb-tls-connect._tcp"
    }
}
