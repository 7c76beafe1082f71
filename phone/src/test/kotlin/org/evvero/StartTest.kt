/*
 * Starts the phone app through AppStart's rule, so every test gets its own local repository server
 * and its own app start, and drives the screens through the compose rule. The tests cover the
 * bottom bar and the More menu after a repository is added, a list's back stack and sort order
 * brought back from saved state in a second activity, and an app's details opened straight from
 * its navigation key.
 */
package org.evvero

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.evvero.database.AppListSortOrder
import org.evvero.ui.lists.AppListType
import org.evvero.ui.lists.AppListViewModel
import org.evvero.ui.navigation.EntryViewModelStores
import org.evvero.ui.navigation.NavigationKey
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    @Test fun theAppStartsOnDiscoverWithTheRepositorysAppsAndItsBarsOpenTheOtherScreens() {
        app.addRepository()
        // addRepository waited only for the notes app, so this checks that the clock app from
        // AppStart's default APKs shows as well.
        screen.onNodeWithText("org.example.clock").assertExists()
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        // and counts as seen, so the next start shows it no more
        screen.waitUntil(5_000) { screen.activity.getSharedPreferences("onboarding", Context.MODE_PRIVATE).getBoolean("mainOnboarding", false) }
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Looking for updates?")
        screen.onNodeWithContentDescription("Discover").performClick()
        app.waitForText("org.example.notes")

        // Settings and Repositories are items of the More menu, so the menu is opened again before
        // each of them.
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Settings").performClick()
        app.waitForText("Appearance")
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        // Repositories shows a first-use hint with "Got it"; it is tapped away before looking for
        // "Local", the name the server's index gives the repository.
        app.waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
        app.waitForText("Local")
    }

    @Test fun aListOpenedInATabComesBackWithItsSortInAnActivityMadeAgainFromTheSavedState() {
        val list = NavigationKey.AppList(AppListType.New("New"))
        // Navigation runs on the UI thread; the back stack becomes Discover, MyApps, then the
        // list, as asserted for the restored activity below.
        screen.runOnUiThread {
            screen.activity.navigator.navigate(NavigationKey.MyApps)
            screen.activity.navigator.navigate(list)
        }
        screen.waitForIdle()
        val saved = Bundle()
        // The sort is changed and the state saved in the same UI-thread block, so the bundle is
        // written after the sort has been set to NAME.
        screen.runOnUiThread {
            appList(screen.activity, list).sortBy(AppListSortOrder.NAME)
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen.activity, saved)
        }
        // A second MainActivity is built from the bundle, as Android recreates one; setup takes it
        // through create with the saved state up to resume.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        // Idling the main looper lets the restored activity run its posted work before its back
        // stack is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NavigationKey.Discover, NavigationKey.MyApps, list), again.get().navigationState.backStack)
        // The restored list's model fills in asynchronously, so the test waits until it is
        // non-null before reading its sort order.
        screen.waitUntil(5_000) { appList(again.get(), list).model.value != null }
        assertEquals(AppListSortOrder.NAME, appList(again.get(), list).model.value!!.sortBy)
        // This activity lies outside the rule's scenario, so the test takes it through its end
        // itself.
        again.pause().stop().destroy()
    }

    /** The view model of the list's back-stack entry. */
    private fun appList(activity: MainActivity, list: NavigationKey.AppList) = ViewModelProvider.create(
        ViewModelProvider(activity)[EntryViewModelStores::class.java][list.toString()], activity.defaultViewModelProviderFactory,
    )[AppListViewModel::class.java]

    /**
     * Opening details by key alone, without a tap from Discover, should show only the clock app's
     * details and not the notes app.
     */
    @Test fun anAppsKeyOpensItsDetails() {
        app.addRepository()
        screen.runOnUiThread { screen.activity.navigator.navigate(NavigationKey.AppDetails("org.example.clock")) }
        app.waitForText("Not installed")
        // onFirst is used because the package name may show in more than one node on the details
        // screen.
        screen.onAllNodesWithText("org.example.clock").onFirst().assertExists()
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()
    }
}
