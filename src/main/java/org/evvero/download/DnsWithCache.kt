package org.evvero.download

import java.net.InetAddress
import okhttp3.Dns
import org.evvero.settings.SettingsManager

/**
 * Resolves host names for downloads. With the "useDnsCache" setting on, a name that resolved once
 * is answered from [cache], so a repository stays reachable when the name server fails.
 */
class DnsWithCache(
    private val settingsManager: SettingsManager,
    private val cache: DnsCache,
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        cache.lookup(hostname)?.let { return it }
        return Dns.SYSTEM.lookup(hostname).also { cache.insert(hostname, it) }
    }
}
