/*
 * Combines the repository list, the network state, whether an update runs and a loaded model into
 * the StateFlow that the Discover screen renders. The new and recently updated app flows drop
 * watch-only apps and record each list in discoverSnapshot as it passes. A third flow over all
 * apps yields the categories. toDiscoverItem turns each app into a row, reading the installed-apps
 * cache and the repository list at the time it runs.
 */
package org.evvero.ui.discover

import android.app.Application
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot
import de.dalbevik.myzel.watch.WatchCatalog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.download.NetworkMonitor
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.repo.RepoUpdateManager
import org.evvero.repo.RepoUpdateProgress
import org.evvero.settings.SettingsManager
import org.evvero.R
import org.evvero.ui.categories.CategoryGroup
import org.evvero.ui.categories.CategoryItem

/**
 * The Discover screen's model: the first start until a repository was updated once, then the
 * new and the recently updated apps of the enabled repositories.
 */
@Suppress("UNUSED_PARAMETER")
class DiscoverViewModel(
    app: Application,
    savedStateHandle: SavedStateHandle,
    db: FDroidDatabase,
    networkMonitor: NetworkMonitor,
    private val settingsManager: SettingsManager,
    private val repoManager: RepoManager,
    repoUpdateManager: RepoUpdateManager,
    private val installedAppsCache: InstalledAppsCache,
    newApps: NewApps,
    discoverSnapshot: DiscoverSnapshot,
    watchCatalog: WatchCatalog,
) : AndroidViewModel(app) {

    /**
     * Read once at construction; names and icons use these locales for the whole life of the
     * model.
     */
    private val locales = LocaleListCompat.getDefault()

    /**
     * onEach runs only while the combined flow is collected, so the snapshot is updated only while
     * the screen subscribes.
     */
    private val newAppsFlow: Flow<List<AppOverviewItem>> = watchCatalog.withoutWatchOnly(newApps.apps)
        .onEach { discoverSnapshot.rememberNewApps(it) }

    /**
     * Asks the DAO with RECENTLY_UPDATED, 200, while the categories flow passes Int.MAX_VALUE.
     */
    private val recentlyUpdatedFlow: Flow<List<AppOverviewItem>> =
        watchCatalog.withoutWatchOnly(db.getAppDao().getRecentlyUpdatedAppsFlow(RECENTLY_UPDATED))
            .onEach { discoverSnapshot.rememberRecentlyUpdatedApps(it) }

    /** The categories of the apps, all in one group; null while none is known. */
    private val categoriesFlow: Flow<Map<CategoryGroup, List<CategoryItem>>?> =
        watchCatalog.withoutWatchOnly(db.getAppDao().getRecentlyUpdatedAppsFlow(Int.MAX_VALUE)).map { apps ->
            apps.flatMap { it.categories.orEmpty() }.distinct().sorted().map { CategoryItem(it, it, Icons.Filled.Category) }
                .takeIf { it.isNotEmpty() }?.let { mapOf(ALL_CATEGORIES to it) }
        }

    // a list is null until it loaded, and the last seen lists show meanwhile
    private val loadedModel: Flow<LoadedDiscoverModel> = combine(
        newAppsFlow.onStart<List<AppOverviewItem>?> { emit(null) },
        recentlyUpdatedFlow.onStart<List<AppOverviewItem>?> { emit(null) },
        categoriesFlow.onStart { emit(null) },
        installedAppsCache.installedApps,
    ) { new, updated, categories, _ ->
        LoadedDiscoverModel(
            newApps = new.orEmpty().map { it.toDiscoverItem() },
            recentlyUpdatedApps = updated.orEmpty().map { it.toDiscoverItem() },
            mostDownloadedApps = null,
            categories = categories,
            newAppsLoaded = new != null,
            recentlyUpdatedAppsLoaded = updated != null,
        )
    }

    /**
     * The checks run in order, and the first match wins. For example, two enabled repositories
     * with timestamps 0 and 1700 give the loaded model, because one of them has a timestamp above
     * 0. WhileSubscribed(5_000) keeps the upstream flows running for 5 seconds after the last
     * collector leaves.
     */
    val discoverModel: StateFlow<DiscoverModel> = combine(
        repoManager.repositoriesState,
        networkMonitor.networkState,
        repoUpdateManager.isUpdating,
        loadedModel,
    ) { repos, networkState, isUpdating, loaded ->
        val enabled = repos?.filter { it.enabled }
        when {
            // A null repository list gives the loading model, the same as the stateIn initial
            // value before the first combine.
            enabled == null -> LoadingDiscoverModel
            // This check must stay before the timestamp check. all() is true on an empty list, and
            // first() in the next branch needs at least one element.
            enabled.isEmpty() -> NoEnabledReposDiscoverModel
            // no enabled repository has an index yet
            enabled.all { it.timestamp <= 0 } -> FirstStartDiscoverModel(
                networkState = networkState,
                // the update's share done is not known here, so a running one shows no share
                repoUpdateState = if (isUpdating) RepoUpdateProgress(enabled.first().repoId, true, 0f) else null,
            )
            else -> loaded
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LoadingDiscoverModel)

    private fun AppOverviewItem.toDiscoverItem(): AppDiscoverItem {
        // installedApps is combined into loadedModel only so that each install or removal re-runs
        // this mapping and refreshes isInstalled.
        val installed = installedAppsCache.isInstalled(packageName)
        // Looks up the repository in the current value of repositoriesState; a repository that is
        // not found is passed on as null.
        val repo = repoManager.repositoriesState.value?.find { it.repoId == repoId }
        // The as? cast turns any image model that is not a DownloadRequest into null.
        val icon = getIcon(locales)?.getImageModel(repo, settingsManager.proxyConfig) as? DownloadRequest
        return AppDiscoverItem(
            packageName = packageName,
            name = getName(locales) ?: packageName,
            isInstalled = installed,
            // installed apps show their icon from the device, the repository's when it has none
            imageModel = if (installed) PackageName(packageName, icon) else icon,
            lastUpdated = lastUpdated,
        )
    }

    private companion object {
        const val RECENTLY_UPDATED = 200
        /**
         * The only group that categoriesFlow files its categories under.
         */
        val ALL_CATEGORIES = CategoryGroup("all", R.string.category_group_all, R.string.category_group_all_summary, Icons.Filled.Category)
    }
}
