package org.evvero

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint
import kotlinx.coroutines.runBlocking
import org.evvero.index.LocalRepoServer
import org.evvero.ui.navigation.NavigationKey
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = LocalRepoServer().apply { publish(1000, "org.example.notes_1", "org.example.clock_2") }
    @get:Rule val screen = createAndroidComposeRule<MainActivity>()

    @After fun stop() = server.close()

    private fun waitForText(text: String) =
        screen.waitUntil(20_000) { screen.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Adds the local repository as "Add repository" does and waits for Discover to show its apps. */
    private fun addRepository() {
        val repoManager = EntryPointAccessors.fromApplication(screen.activity, AppPanelEntryPoint::class.java).repoManager()
        runBlocking {
            repoManager.fetchRepositoryPreview("${server.address}?fingerprint=${server.fingerprint}", null)
            repoManager.addFetchedRepository()
        }
        waitForText("org.example.notes")
    }

    @Test fun theAppStartsOnDiscoverWithTheRepositorysAppsAndItsBarsOpenTheOtherScreens() {
        addRepository()
        screen.onNodeWithText("org.example.clock").assertExists()
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithContentDescription("My apps").performClick()
        waitForText("Looking for updates?")
        screen.onNodeWithContentDescription("Discover").performClick()
        waitForText("org.example.notes")

        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Settings").performClick()
        waitForText("Appearance")
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
        waitForText("Local")
    }

    @Test fun anAppsKeyOpensItsDetails() {
        addRepository()
        screen.runOnUiThread { screen.activity.navigator.navigate(NavigationKey.AppDetails("org.example.clock")) }
        waitForText("Not installed")
        screen.onAllNodesWithText("org.example.clock").onFirst().assertExists()
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()
    }
}
