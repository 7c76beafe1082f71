package de.dalbevik.myzel.wear

import android.Manifest
import android.bluetooth.BluetoothManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.MyzelWearLink

/**
 * README's example, not a test (surefire runs it only when asked with -Dtest=ShowWatchScreen): starts the
 * watch app as Android does, on a watch with Bluetooth on and permitted, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class ShowWatchScreen {
    private val bluetoothOn = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
            shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        }
    }
    private val screen = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(bluetoothOn).around(screen)

    @Test fun show() {
        // the service that MainActivity asked Android to start
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        Robolectric.buildService(LinkService::class.java, start).create().startCommand(0, 1)
        waitFor("the listener") { MyzelWearLink.stateFlow.value.log.isNotEmpty() }
        screen.waitForIdle()
        screen.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
    }
}
