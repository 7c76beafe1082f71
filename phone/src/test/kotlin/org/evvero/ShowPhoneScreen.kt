package org.evvero

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import kotlinx.coroutines.runBlocking
import org.evvero.index.LocalRepoServer
import org.junit.After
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
    private val server = LocalRepoServer().apply { publish(1000, "org.example.notes_1", "org.example.clock_2") }
    @get:Rule val screen = createAndroidComposeRule<MainActivity>()

    @After fun stop() = server.close()

    @Test fun show() {
        val repoManager = EntryPointAccessors.fromApplication(screen.activity, AppPanelEntryPoint::class.java).repoManager()
        runBlocking {
            repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            repoManager.addFetchedRepository()
        }
        screen.waitUntil(20_000) { screen.onAllNodesWithText("org.example.notes").fetchSemanticsNodes().isNotEmpty() }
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
