/*
 * Checks that string resources fill in their arguments and that plural resources pick their form
 * by count, under a plain Application so the app's own start does not run.
 */
package org.evvero

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    private val res = RuntimeEnvironment.getApplication().resources

    /**
     * The quantity picks the form (1 gives "repository", 3 gives "repositories"), and the count is
     * passed again as the first format argument.
     */
    @Test fun stringTakesItsArgumentsAndPluralPicksItsForm() {
        assertEquals("Repository 2 of 5, 40%", res.getString(R.string.myzel_display_repo_step, 2, 5, 40))
        assertEquals("1 repository in 3.4 s", res.getQuantityString(R.plurals.myzel_board_summary, 1, 1, "3.4"))
        assertEquals("3 repositories in 12 s", res.getQuantityString(R.plurals.myzel_board_summary, 3, 3, "12"))
    }
}
