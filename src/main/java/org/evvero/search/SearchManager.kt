package org.evvero.search

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager

/** Searches the apps of the database and remembers the searches. */
class SearchManager(
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val settingsManager: SettingsManager,
    private val installedAppsCache: InstalledAppsCache,
    private val searchHistoryManager: SearchHistoryManager,
    private val ioDispatcher: CoroutineDispatcher,
) {
    val savedSearches: StateFlow<List<SavedSearch>> get() = searchHistoryManager.searches

    /** The apps whose package name, name or summary holds [query]; the query is saved. */
    suspend fun search(query: String): List<AppOverviewItem> = withContext(ioDispatcher) {
        searchHistoryManager.save(query)
        db.getAppDao().getSearchResults(query.trim())
    }

    fun clearSearchHistory() = searchHistoryManager.clear()
}
