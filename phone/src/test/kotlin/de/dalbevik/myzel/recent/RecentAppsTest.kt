/*
 * Starts the app with AppStart and serves an index published three days ago. It then rewrites the
 * apps' added and lastUpdated times in the database, so that clock counts as new a day ago and
 * notes as only updated. The test opens Recent from Discover, shows all entries, and checks both
 * day headings and both apps. It then checks that the New filter hides notes and that the Updated
 * filter shows it.
 */
package de.dalbevik.myzel.recent

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import de.dalbevik.myzel.ui.apps.dayTitle
import org.evvero.AppStart
import org.evvero.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentAppsTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen
    @Test fun recentAppsFromDiscoverListNewAndUpdatedAppsByDayAndFilterThem() {
        val now = System.currentTimeMillis()
        // Publishes the index three days before now, which gives the second day heading checked
        // below.
        app.server.publish(now - 3 * DAY)
        app.addRepository()
        // the index gives each app one time for both: clock is updated a day later, notes came long ago (only updated)
        app.graph.db().write {
            it.execSQL("UPDATE apps SET added = ?, lastUpdated = ? WHERE packageName = ?", arrayOf<Any>(now - DAY, now - DAY, "org.example.clock"))
            // Moving notes' added time 60 days back leaves it only as an update, so the New filter
            // must hide it.
            it.execSQL("UPDATE apps SET added = ? WHERE packageName = ?", arrayOf<Any>(now - 60 * DAY, "org.example.notes"))
        }
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()

        screen.onNodeWithText("Recent").performScrollTo().performClick()
        // The plural for a count of 2 builds the exact label of the show-all button for the two
        // apps.
        val showAll = screen.activity.resources.getQuantityString(R.plurals.myzel_recent_show_all, 2, 2)
        screen.onNodeWithText(showAll).performScrollTo().performClick()
        app.waitForText("org.example.clock")
        // Each day heading and each app name is matched as a substring; onFirst is used because
        // any of these texts may appear more than once.
        listOf((now - DAY).dayTitle(), (now - 3 * DAY).dayTitle(), "org.example.clock", "org.example.notes")
            .forEach { screen.onAllNodesWithText(it, substring = true).onFirst().assertExists() }

        screen.onNodeWithContentDescription("New").performClick()
        app.waitForText("org.example.clock")
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()
        screen.onNodeWithContentDescription("Updated").performClick()
        app.waitForText("org.example.notes")
    }

    private companion object {
        /**
         * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
