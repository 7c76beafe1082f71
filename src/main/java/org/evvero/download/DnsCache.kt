package org.evvero.download

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import org.evvero.settings.SettingsManager

/** The addresses that host names last resolved to, kept while the "useDnsCache" setting is on. */
class DnsCache(private val settingsManager: SettingsManager) {
    private val cache = ConcurrentHashMap<String, List<InetAddress>>()

    val isEnabled: Boolean get() = settingsManager.prefsFlow.value.get<Boolean>("useDnsCache") == true

    fun lookup(host: String): List<InetAddress>? = if (isEnabled) cache[host] else null

    fun insert(host: String, addresses: List<InetAddress>) {
        if (isEnabled && addresses.isNotEmpty()) cache[host] = addresses
    }

    fun remove(host: String) {
        cache.remove(host)
    }
}
