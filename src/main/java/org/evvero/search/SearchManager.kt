/*
 * Runs app searches on the IO dispatcher. Each query is saved to the history first, then the
 * trimmed query goes to the app DAO, and every hit becomes an AppListItem with localized name,
 * summary and icon, its repository, and whether it is installed. The saved searches and their
 * clearing pass straight through to SearchHistoryManager.
 */
package org.evvero.search

import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.ui.lists.AppListItem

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

    /** The apps whose package name, name or summary holds [query], as list rows; the query is saved. */
    suspend fun search(query: String): List<AppListItem> = withContext(ioDispatcher) {
        // Saved before the lookup, so the history keeps the query even when nothing is found.
        searchHistoryManager.save(query)
        val locales = LocaleListCompat.getDefault()
        db.getAppDao().getSearchResults(query.trim()).map { item ->
            val repo = repoManager.getRepository(item.repoId)
            // The icon is kept only when the image model is a DownloadRequest built with the app's
            // repository and the proxy setting; any other model gives null.
            val icon = item.getIcon(locales)?.getImageModel(repo, settingsManager.proxyConfig) as? DownloadRequest
            val installed = installedAppsCache.isInstalled(item.packageName)
            // For an installed app the icon model is its package name, with the download request
            // carried along.
            AppListItem(
                repoId = item.repoId,
                packageName = item.packageName,
                name = item.getName(locales) ?: item.packageName,
                summary = item.getSummary(locales) ?: "",
                lastUpdated = item.lastUpdated,
                isInstalled = installed,
                isCompatible = item.isCompatible,
                iconModel = if (installed) PackageName(item.packageName, icon) else icon,
                categories = item.categories?.toSet(),
                antiFeatures = item.antiFeatureKeys.toSet(),
            )
        }
    }

    fun clearSearchHistory() = searchHistoryManager.clear()
}
