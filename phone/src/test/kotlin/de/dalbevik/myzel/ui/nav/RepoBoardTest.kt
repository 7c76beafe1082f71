/*
 * Checks the refresh board on Discover through the whole app. One working repository and one named
 * Gone are set up, and Gone points at LocalRepoServer.deadAddress(). A downward drag starts a
 * refresh, and the network is brought up after it. The board should then show one outcome per
 * repository in place of the app listing, and stay until it is tapped.
 */
package de.dalbevik.myzel.ui.nav

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.evvero.AppStart
import org.evvero.database.InitialRepository
import org.evvero.index.LocalRepoServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepoBoardTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    @Test fun aPullToRefreshShowsEachRepositorysOutcomeOnDiscoverUntilTheBoardIsTapped() {
        app.addRepository()
        app.graph.db().getRepositoryDao().insert(InitialRepository("Gone", LocalRepoServer.deadAddress(), emptyList(), "", "ab", 1, true))
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        // The drag runs from 30% to 90% of the root's height, a long downward pull over most of
        // the screen.
        screen.onRoot().performTouchInput { swipeDown(startY = height * 0.3f, endY = height * 0.9f) }
        // The network comes up only after the pull. The wait below allows up to 20 s for any
        // outcome text to appear.
        app.networkUp()

        // the board stands in place of the carousels
        screen.waitUntil(20_000) {
            screen.onAllNodesWithText("could not be updated", substring = true, ignoreCase = true).fetchSemanticsNodes().isNotEmpty()
        }
        // This is searched in the unmerged tree, so a row's own description matches even if a
        // parent merges its children's semantics.
        screen.onNodeWithContentDescription("Local: No changes", useUnmergedTree = true).assertExists()
        screen.onNodeWithContentDescription("Gone: Failed", useUnmergedTree = true).assertExists()
        // The repository's app must stay hidden while the board is up. After dismissBoard, the
        // wait below expects it back.
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()

        // a tap takes the result away and the apps come back
        app.dismissBoard()
        app.waitForText("org.example.notes")
    }
}
