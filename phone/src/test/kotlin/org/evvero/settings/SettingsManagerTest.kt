/*
 * Checks that preferences written through SettingsManager are read back by a new instance. Values
 * can be written either by replacing the preferences flow with a changed copy or by setting a
 * property. The test also checks that unknown or malformed values fall back to defaults.
 */
package org.evvero.settings

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.update
import me.zhanghai.compose.preference.MapPreferences
import org.evvero.settings.SettingsConstants.AutoUpdateValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test fun valuesSurviveANewSettingsManager() {
        val settings = SettingsManager(context)
        // as a restored backup writes: a changed copy of the preferences
        settings.prefsFlow.update { prefs ->
            prefs.toMutablePreferences().also { it["proxy"] = "127.0.0.1:8118"; it["appAutoUpdates"] = "Never" }
        }
        settings.showSearchKeyboard = true
        // Idling the main looper lets pending main-thread work run before the flow and a second
        // instance are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, settings.prefsFlow.value.get<Boolean>("showSearchKeyboard"))

        val again = SettingsManager(context)
        assertEquals(AutoUpdateValues.Never, again.prefsFlow.value.get<String>("appAutoUpdates")!!.toAutoUpdateValue())
        assertEquals(InetSocketAddress.createUnresolved("127.0.0.1", 8118), again.proxyConfig!!.address())
        assertEquals(true, again.showSearchKeyboard)
    }

    @Test fun unknownOrMissingValuesFallBack() {
        // An unknown auto-update value maps to OnlyWifi, and an unknown mirror-chooser value maps
        // to MainFirst.
        assertEquals(AutoUpdateValues.OnlyWifi, toAutoUpdateValue("Sometimes"))
        assertEquals(SettingsConstants.MirrorChooserValues.MainFirst, "nope".toMirrorChooserValue())
        val settings = SettingsManager(context)
        settings.prefsFlow.value = MapPreferences(mapOf("proxy" to "no port"))
        // A proxy value with no port yields no proxy config.
        assertNull(settings.getProxyConfig())
    }
}
