/*
 * Tests that a hint attached to a 40 dp anchor shows its text inside a HintHost, and that a tap
 * outside the anchor removes it. The anchor box sits at the top-left corner of a full-size box,
 * because a Box places its content at the top start by default. The hint is built with
 * dismissOnClickOutside, and controller.show runs inside a LaunchedEffect, so only the code after
 * that call records whether it returned.
 */
package com.belnonor.compose.hints

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.evvero.withComponentActivity

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HintHostTest {
    private val context = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    @Test fun hintShowsOverItsAnchorAndATapOutsideDismissesIt() {
        var dismissed = false
        compose.setContent {
            HintHost {
                val controller = rememberHintController()
                val anchor = rememberHintAnchorState(rememberHint(HintProperties(dismissOnClickOutside = true)) { Text("Tap here") })
                LaunchedEffect(Unit) {
                    controller.show(anchor)
                    // This is set only once show returns, and the final assertion expects that to
                    // have happened by the time the outside tap removed the hint.
                    dismissed = true
                }
                Box(Modifier.fillMaxSize()) { Box(Modifier.size(40.dp).hintAnchor(anchor)) }
            }
        }
        compose.onNodeWithText("Tap here").assertExists()
        // The bottom-right corner of the root is far from the 40 dp anchor at the top-left. Moving
        // 5 px inward on both axes keeps the click inside the root's bounds rather than on its
        // edge.
        compose.onRoot().performTouchInput { click(bottomRight.copy(x = bottomRight.x - 5f, y = bottomRight.y - 5f)) }
        compose.onNodeWithText("Tap here").assertDoesNotExist()
        assertTrue(dismissed)
    }
}
