/*
 * Exercises Discover, the app lists, the category filters, the search history and the install
 * history end to end, through the AppStart rule's screen and local repository server. Most tests
 * call start, which adds the repository and taps Discover to close the onboarding hint. The first
 * test instead inserts its repositories itself and goes through Get started. Categories come from
 * .categories files written into the server's folder before publishing. The lists fill in
 * asynchronously, so each check waits on the semantics tree, with a 20 second limit.
 */
package org.evvero.ui.discover

import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.nio.file.Files
import org.evvero.AppStart
import org.evvero.database.InitialRepository
import org.junit.Assert.assertEquals
import org.evvero.install.committedSession
import org.evvero.install.eventually
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Discover, the app lists, search and the install history, from the app's start over the local repository. */
@RunWith(RobolectricTestRunner::class)
class DiscoverStartTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    /** Adds the repository and closes the onboarding hint by a tap beside it. */
    private fun start(): Long = app.addRepository().also { screen.onNodeWithText("Discover").performClick() }

    private fun serveTheClockInGamesAndTheNotesInMultimedia() {
        // The category files are written before publishing so the published index carries them:
        // clock goes only in Games and notes only in Multimedia.
        Files.writeString(app.server.folder.resolve("org.example.clock.categories"), "Games\n")
        Files.writeString(app.server.folder.resolve("org.example.notes.categories"), "Multimedia\n")
        app.server.publish(1000)
    }

    /**
     * This is the counterpart to app.waitForText. A filter's result is judged only once the app it
     * removes is gone, not before the list has updated.
     */
    private fun waitForNoText(text: String) =
        screen.waitUntil(20_000) { screen.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test fun getStartedAndPullToRefreshUpdateTheEnabledRepositoriesAndSkipADisabledOne() {
        val dao = app.graph.db().getRepositoryDao()
        // Both repositories point at the same server. The second one's trailing slash gives it a
        // distinct address, and it starts disabled.
        dao.insert(InitialRepository("Local", app.server.address, description = "", certificate = "", version = 1, enabled = true))
        val off = dao.insert(InitialRepository("Off", app.server.address + "/", description = "", certificate = "", version = 1, enabled = false))
        app.waitForText("Get started")
        screen.onNodeWithText("Discover").performClick()
        screen.onNodeWithText("Get started").performClick()
        // Each update trigger is followed by networkUp and dismissBoard before the lists are
        // checked.
        app.networkUp()
        app.dismissBoard()
        app.waitForText("org.example.notes")
        // A timestamp of -1 shows the disabled repository was skipped, while the enabled one
        // filled the list.
        assertEquals(-1L, app.graph.repoManager().getRepository(off)!!.timestamp)

        // The server republishes at 2000 with an added radio package, newer than the index at
        // 1000. Radio can appear only if the pull to refresh fetched the index again.
        app.server.publish(2000, "org.example.radio_1")
        // The swipe starts on a list item and drags 800 pixels down to pull the list to refresh.
        screen.onAllNodesWithText("org.example.notes").onFirst().performTouchInput { swipeDown(centerY, centerY + 800f) }
        app.networkUp()
        app.dismissBoard()
        app.waitForText("org.example.radio")
    }

    @Test fun discoverShowsTheRepositorysAppsAndShowAllOpensTheirList() {
        start()
        screen.onNodeWithText("org.example.clock").assertExists()
        screen.onAllNodesWithText("Show all").onFirst().performClick()
        // Sort by exists only on the full list, so waiting for it confirms that Show all opened
        // before the apps are checked.
        screen.waitUntil(20_000) { screen.onAllNodesWithContentDescription("Sort by").fetchSemanticsNodes().isNotEmpty() }
        app.waitForText("org.example.notes")
        screen.onNodeWithText("org.example.clock").assertExists()
        screen.onNodeWithContentDescription("Sort by").assertExists()
    }

    // tall enough that the navigation bar covers no category
    @Config(qualifiers = "h900dp")
    @Test fun discoverShowsTheIndexsCategoriesAndOneOpensItsApps() {
        serveTheClockInGamesAndTheNotesInMultimedia()
        start()
        // All categories opens the category chooser, and performScrollTo brings each entry into
        // view before it is tapped.
        screen.onNodeWithText("All categories").performScrollTo().performClick()
        screen.onNodeWithText("Games").performScrollTo().performClick()
        // Games holds only clock, so notes must disappear before clock is confirmed.
        waitForNoText("org.example.notes")
        app.waitForText("org.example.clock")
    }

    @Config(qualifiers = "h900dp")
    @Test fun aCategoryFilterNarrowsAListButAnUnsavedOneNotTheNextList() {
        serveTheClockInGamesAndTheNotesInMultimedia()
        start()
        screen.onAllNodesWithText("Show all").onFirst().performClick()
        app.waitForText("org.example.notes")

        // The same Sort by node is clicked again after Games is chosen, and the list then narrows
        // to clock alone.
        val filters = screen.onNodeWithContentDescription("Sort by")
        filters.performClick()
        screen.onNodeWithText("Categories").performClick()
        screen.onNodeWithText("Games").performClick()
        filters.performClick()
        waitForNoText("org.example.notes")
        screen.onNodeWithText("org.example.clock").assertExists()

        // not applied: a category's list from Discover shows its apps
        screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }
        screen.onNodeWithText("All categories").performScrollTo().performClick()
        // Multimedia holds notes, which shows up although Games was picked on the earlier list, so
        // that filter was not carried over.
        screen.onNodeWithText("Multimedia").performScrollTo().performClick()
        app.waitForText("org.example.notes")
    }

    @Test fun aSearchFindsAnAppByNameAndIsRemembered() {
        start()
        screen.onNodeWithContentDescription("Search apps").performClick()
        val field = screen.onNode(hasSetTextAction())
        // Typing clock must remove notes, whose name does not contain the query.
        field.performTextInput("clock")
        waitForNoText("org.example.notes")
        app.waitForText("org.example.clock")

        // Clearing the field brings back the search history, where the earlier query clock is
        // listed.
        field.performTextClearance()
        app.waitForText("Search history")
        screen.onNodeWithText("clock").assertExists()
    }

    @Test fun anInstallAppearsInTheHistory() {
        start()
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Install history").performClick()
        app.waitForText("Keep an install history")
        // The install history is turned on before installing, so the install below gets recorded.
        screen.onNodeWithText("Keep an install history").performClick()
        screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }

        app.waitForText("org.example.clock")
        screen.onAllNodesWithText("org.example.clock").onFirst().performClick()
        // The install button's label starts with "Install (" and goes on with more text, so it is
        // matched by substring.
        app.waitForText("Install (", substring = true)
        screen.onNodeWithText("Install (", substring = true).performScrollTo().performClick()
        // Robolectric's network is metered
        screen.onNodeWithText("Download").performClick()
        // the system's part: the user approves the install before the download, then it succeeds
        val installer = screen.activity.packageManager.packageInstaller
        // The test plays the system's part here. It polls for the first installer session and
        // approves its preapproval dialog, retrying while the shadow rejects the id.
        eventually { installer.allSessions.firstOrNull()?.sessionId?.takeIf {
            runCatching { shadowOf(installer).setPreapprovalDialogApproved(it) }.isSuccess
        } }
        // committedSession yields the committed session's id and the receiver for its result.
        // Sending STATUS_SUCCESS to that receiver reports the install as done.
        val (id, receiver) = eventually { committedSession(screen.activity) }
        receiver.sendIntent(screen.activity, 0, Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)

        // Back leaves the details page, and then the history is opened again from More.
        screen.runOnUiThread { screen.activity.onBackPressedDispatcher.onBackPressed() }
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Install history").performClick()
        // Installed appears on clock's history entry once the success has reached the app.
        app.waitForText("Installed")
        screen.onNodeWithText("org.example.clock").assertExists()
    }
}
