/*
 * Checks that DnsWithCache puts resolved addresses into the DnsCache it shares only while the
 * useDnsCache setting is on, and that switching the setting off makes the cache return nothing.
 */
package org.evvero.download

import android.app.Application
import me.zhanghai.compose.preference.MapPreferences
import org.evvero.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DnsWithCacheTest {
    private val settings = SettingsManager(RuntimeEnvironment.getApplication())
    private val cache = DnsCache(settings)
    private val dns = DnsWithCache(settings, cache)

    @Test fun namesAreCachedOnlyWhileTheSettingIsOn() {
        // With the setting left at its default, a lookup leaves nothing in the cache.
        dns.lookup("localhost")
        assertNull(cache.lookup("localhost"))
        // The setting is changed by replacing the preferences flow's value, with no new objects
        // built.
        settings.prefsFlow.value = MapPreferences(mapOf("useDnsCache" to true))
        val addresses = dns.lookup("localhost")
        assertEquals(addresses, cache.lookup("localhost"))
        settings.prefsFlow.value = MapPreferences(mapOf("useDnsCache" to false))
        assertNull(cache.lookup("localhost"))
    }
}
