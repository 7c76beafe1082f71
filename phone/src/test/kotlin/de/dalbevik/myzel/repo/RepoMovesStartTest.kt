/*
 * Starts the app, adds a repository and opens Repositories, dismissing its "Got it" prompt. It
 * waits for "Extra Repo" to appear, which shows the app's start added the extra repository. It
 * then deletes that repository, runs Application.onCreate again on the UI thread, and after a
 * one-second wait checks that the repository was not added back.
 */
package de.dalbevik.myzel.repo

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.evvero.App
import org.evvero.AppStart
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepoMovesStartTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    @Test fun theAppsStartAddsTheExtraRepositoryOnceAndNotAgain() {
        app.addRepository()
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        app.waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
        app.waitForText("Extra Repo")

        val repoManager = app.graph.repoManager()
        // single fails the test if the extra repository is missing or listed more than once.
        repoManager.deleteRepository(repoManager.repositories.single { it.address == EXTRA_REPO_ADDRESS }.repoId)
        // a second start on the same data
        screen.runOnUiThread { (screen.activity.application as App).onCreate() }
        // a move started anew would have added it within this time
        Thread.sleep(1_000)
        assertTrue(repoManager.repositories.none { it.address == EXTRA_REPO_ADDRESS })
    }
}
