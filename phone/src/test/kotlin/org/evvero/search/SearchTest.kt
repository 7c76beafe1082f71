/*
 * Checks app search and saved search history. Upper-case "MAPS" finds the app named Maps, and
 * "ideas" finds an app by a word in its summary. Saved queries are read back through a new
 * SearchHistoryManager, with a repeated query kept once.
 */
package org.evvero.search

import androidx.test.core.app.ApplicationProvider
import org.evvero.appGraph
import org.evvero.database.InitialRepository
import org.evvero.database.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test fun appsAreFoundByNameAndSummaryAndTheQueryIsRemembered() {
        val db = appGraph().db()
        val repo = db.getRepositoryDao().insert(InitialRepository("R", "https://r.example/repo", description = "",
            certificate = "0a", version = 1, enabled = true))
        db.getAppDao().insert(app(repo, "org.maps", "Maps", "Find your way"))
        db.getAppDao().insert(app(repo, "org.notes", "Notes", "Write down ideas"))
        assertEquals(listOf("org.maps"), db.getAppDao().getSearchResults("MAPS").map { it.packageName })
        assertEquals(listOf("org.notes"), db.getAppDao().getSearchResults("ideas").map { it.packageName })

        val history = SearchHistoryManager(context)
        history.save("maps ")
        // The short sleep keeps the saves apart, so their order is clear.
        Thread.sleep(2)
        history.save("ideas")
        history.save("maps")
        // "maps " and "maps" end up as a single entry "maps". It is listed first because it was
        // saved last.
        assertEquals(listOf("maps", "ideas"), SearchHistoryManager(context).searches.value.map { it.query })
        history.clear()
        // After clear, a new manager reads no searches.
        assertEquals(emptyList<SavedSearch>(), SearchHistoryManager(context).searches.value)
    }
}
