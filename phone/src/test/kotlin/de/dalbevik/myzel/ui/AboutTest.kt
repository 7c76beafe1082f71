/*
 * Compose tests of the About screen. The first test checks the version line, that the back button
 * calls onBackClick, and that the source entry starts an ACTION_VIEW intent, which Robolectric's
 * shadow records. The second test taps the logo 26 times and advances the compose clock to check
 * that a show plays and then closes About. The tap point is found from the bounds of the app name,
 * because the logo is reached by position.
 */
package de.dalbevik.myzel.ui

import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import org.evvero.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.evvero.withComponentActivity

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val context = RuntimeEnvironment.getApplication()
    private val compose = createComposeRule()

    // The phone's manifest doesn't name the activity the compose rule starts.
    @get:Rule val rules: RuleChain = withComponentActivity(compose)

    @Test
    fun backLeavesAndALinkOpensItsAddress() {
        var back = false
        compose.setContent { About(version = "1.2.3", onBackClick = { back = true }) }
        // The version line is the about_version string followed by a space and the given version.
        compose.onNodeWithText("${context.getString(R.string.about_version)} 1.2.3").assertExists()
        compose.onNodeWithContentDescription(context.getString(R.string.back)).performClick()
        assertTrue(back)

        compose.onNodeWithText(context.getString(R.string.about_source)).performScrollTo().performClick()
        // nextStartedActivity takes the latest intent that was started from the application
        // context.
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://git.developer.example/developer/myzel", opened.dataString)
    }

    @Test
    fun twentySixTapsOnTheLogoPlayTheShowAndThenCloseAbout() {
        var back = false
        compose.setContent { About(onBackClick = { back = true }) }
        // The logo stands just above the app's name.
        val name = compose.onNodeWithText(context.getString(R.string.app_name)).fetchSemanticsNode().boundsInRoot
        // 25 taps, 48 dp above the name's top at its horizontal centre, where the logo stands.
        // After advancing 20 s, About must still be open.
        repeat(25) { compose.onRoot().performTouchInput { click(Offset(name.center.x, name.top - 48.dp.toPx())) } }
        // The main clock is advanced by hand, so 20 s here is test time, enough for anything
        // started so far to run.
        compose.mainClock.advanceTimeBy(20_000)
        assertFalse(back)

        // The 26th tap starts the show; once the clock runs past it, onBackClick must have been
        // called.
        compose.onRoot().performTouchInput { click(Offset(name.center.x, name.top - 48.dp.toPx())) }
        compose.mainClock.advanceTimeBy(20_000)
        assertTrue(back)
    }
}

