package de.dalbevik.myzel.favorites

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import org.evvero.AppStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @get:Rule val app = AppStart()
    private val screen = app.screen

    private fun openFavourites() {
        screen.onNodeWithContentDescription("More").performClick()
        screen.onNodeWithText("Favourites").performClick()
        app.waitForText("Favourites")
    }

    @Test fun aFavouriteToggledOnTheDetailsPageIsListedAlsoAfterARestartAndAMissingOneCounted() {
        app.addRepository()
        // a tap beside the onboarding hint closes it
        screen.onNodeWithText("Discover").performClick()
        screen.onAllNodesWithText("org.example.clock").onFirst().performClick()
        app.waitForText("Not installed")
        // the button's own action: on this small screen the bottom bar lies over the page's bottom pills
        screen.onNodeWithContentDescription("Favourite").performSemanticsAction(SemanticsActions.OnClick)
        app.graph.favoritesManager().toggle("org.example.gone")

        openFavourites()
        app.waitForText("org.example.clock")
        screen.onNodeWithText("1 favourite is not in any repository").assertExists()
        screen.onNodeWithText("org.example.notes").assertDoesNotExist()

        // a second start on the same data: the recreated activity shows the list again, a new manager reads both
        screen.activityRule.scenario.recreate()
        app.waitForText("org.example.clock")
        assertEquals(setOf("org.example.clock", "org.example.gone"), FavoritesManager(screen.activity).favorites.value)
    }
}
