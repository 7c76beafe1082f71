package de.dalbevik.myzel.watch.ui

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import de.dalbevik.myzel.link.LinkKey
import de.dalbevik.myzel.watch.LinkWatchBridge
import de.dalbevik.myzel.watch.ShadowWatchDevice
import de.dalbevik.myzel.watch.WatchPeer
import de.dalbevik.myzel.watch.WatchStore
import de.dalbevik.myzel.watch.pairedWatch
import de.dalbevik.myzel.watch.setup.WatchSetup
import de.dalbevik.myzel.watch.wearSource
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWatchDevice::class])
class WatchScreenTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = WatchStore(context)
    private val bridge = LinkWatchBridge(context, store, wearSource(context))
    private val model = WatchViewModel(WatchSetup(context, store, bridge, wearSource(context)), bridge, store)
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    private fun checkShows(text: String) {
        compose.onNodeWithText("Check connection").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun showsTheAssistantUntilAWatchIsSetUpThenTheWatchAndItsConnection() {
        compose.setContent { WatchScreen(model) {} }
        compose.onNodeWithText("How it works").assertExists()
        pairedWatch(context, store)
        compose.onNodeWithText("Key ${store.watch.value!!.keyId}").assertExists()
        compose.onNodeWithText("Android API 33").assertExists()
        checkShows("Watch answered in")
    }

    @Test
    fun aWatchWithAnotherKeyIsReportedAsRefused() {
        val peer = pairedWatch(context, store)
        val (id, secret) = LinkKey.generate()
        peer.key = WatchPeer.key(id, secret)
        compose.setContent { WatchScreen(model) {} }
        checkShows("The watch refused the connection.")
    }
}
