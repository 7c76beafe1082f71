package org.evvero

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * README's example, not a test (surefire runs it only when asked with -Dtest=ShowPhoneScreen): starts the
 * phone app as Android does, adds a repository of the local repository server by its address, as "Add
 * repository" does, and prints what the screen shows on Discover, after the bottom bar's My apps and
 * Discover, and after the More menu's Settings and Repositories.
 */
@RunWith(RobolectricTestRunner::class)
class ShowPhoneScreen {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    @Test fun show() {
        app.addRepository()
        print("Discover")
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithContentDescription("My apps").performClick()
        print("My apps")
        screen.onNodeWithContentDescription("Discover").performClick()
        print("Discover again")
        screen.onNodeWithContentDescription("More").performClick()
        print("More")
        screen.onNodeWithText("Settings").performClick()
        print("Settings")
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        // the list's hint on first use covers the lower rows until it is closed
        app.waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
        print("Repositories")
    }

    private fun print(title: String) {
        screen.waitForIdle()
        println("--- $title")
        screen.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        val icons = screen.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription))
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.ContentDescription] }
        println("buttons: ${icons.joinToString()}")
    }
}
