/*
 * Checks that a switch flipped on the settings screen is stored where other parts of the app read
 * it. The test application's graph answers only the watch store lookup that the settings screen's
 * hidden-devices row makes. The test builds a DnsCache before composing and toggles "DNS cache"
 * under Privacy. It then reads the switch back through that same cache and through a second
 * SettingsManager.
 */
package org.evvero.ui.settings

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import de.dalbevik.myzel.ui.MyzelTheme
import de.dalbevik.myzel.ui.settings.Settings
import de.dalbevik.myzel.watch.WatchAppListEntryPoint
import de.dalbevik.myzel.watch.WatchStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.evvero.download.DnsCache
import org.evvero.settings.SettingsManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

/** Hands the screen the watch store its hidden-devices row looks up. */
class SettingsTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * The object implements both GeneratedComponent and the watch entry point, so an entry point
     * lookup can cast it. The two other members throw, so any use of them fails the test. Each
     * call returns a new object with a new WatchStore.
     */
    override fun generatedComponent(): Any = object : GeneratedComponent, WatchAppListEntryPoint {
        override fun watchAppList() = error("not on the settings screen")
        override fun watchInstaller() = error("not on the settings screen")
        override fun watchStore() = WatchStore(this@SettingsTestApp)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SettingsTestApp::class)
class SettingsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    @Test fun aSwitchOnTheScreenIsReadByTheRestOfTheApp() {
        // The DnsCache is made before the screen exists, so the later assertTrue shows that an
        // instance built earlier sees the change.
        val settings = SettingsManager(app)
        val dnsCache = DnsCache(settings)
        assertFalse(dnsCache.isEnabled)
        val model = SettingsModel(settings.prefsFlow, flowOf(Long.MAX_VALUE), flowOf(Long.MAX_VALUE), MutableStateFlow(AppIcon.Default))
        compose.setContent { MyzelTheme { Settings(model, {}, {}, {}) } }
        // the theme shows its content once its settings are read
        compose.waitUntil(20_000) { compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }

        // The row sits further down the scrolling column, so the list is scrolled to it before the
        // tap. The same happens for the DNS cache row.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Privacy"))
        compose.onNodeWithText("Privacy").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("DNS cache"))
        compose.onNodeWithText("DNS cache").performClick()
        compose.waitForIdle()
        assertTrue(dnsCache.isEnabled)
        // A fresh SettingsManager still reads useDnsCache as true, so the value is not held only
        // in the manager the screen's flow came from.
        assertTrue(SettingsManager(app).prefsFlow.value.get<Boolean>("useDnsCache") == true)
    }
}
