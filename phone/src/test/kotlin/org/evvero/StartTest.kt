package org.evvero

import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.evvero.ui.navigation.NavigationKey
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    @Test fun theAppStartsOnDiscoverWithTheRepositorysAppsAndItsBarsOpenTheOtherScreens() {
        app.addRepository()
        screen.onNodeWithText("org.example.clock").assertExists()
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        // and counts as seen, so the next start shows it no more
        screen.waitUntil(5_000) { screen.activity.getSharedPreferences("onboarding", Context.MODE_PRIVATE).getBoolean("mainOnboarding", false) }
        screen.onNodeWithContentDescription("My apps").performClick()
        app.waitForText("Looking for updates?")
        screen.onNodeWithContentDescription("Discover").performClick()
        app.waitForText("org.example.notes")

        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Settings").performClick()
        app.waitForText("Appearance")
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Repositories").performClick()
        app.waitForText("Got it")
        screen.onNodeWithText("Got it").performClick()
        app.waitForText("Local")
    }

    @Test fun anAppsKeyOpensItsDetails() {
        app.addRepository()
        screen.runOnUiThread { screen.activity.navigator.navigate(NavigationKey.AppDetails("org.example.clock")) }
        app.waitForText("Not installed")
        screen.onAllNodesWithText("org.example.clock").onFirst().assertExists()
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()
    }
}
