package org.evvero.ui.discover

import org.evvero.download.NetworkState
import org.evvero.repo.RepoUpdateProgress
import org.evvero.ui.categories.CategoryGroup
import org.evvero.ui.categories.CategoryItem

/** What the Discover screen shows. */
sealed class DiscoverModel

/** No repository was ever updated: the first update is still to come, or running. */
data class FirstStartDiscoverModel(
    val networkState: NetworkState,
    val repoUpdateState: RepoUpdateProgress?,
) : DiscoverModel()

data object LoadingDiscoverModel : DiscoverModel()

data object NoEnabledReposDiscoverModel : DiscoverModel()

data class LoadedDiscoverModel(
    val newApps: List<AppDiscoverItem>,
    val recentlyUpdatedApps: List<AppDiscoverItem>,
    val mostDownloadedApps: List<AppDiscoverItem>?,
    val categories: Map<CategoryGroup, List<CategoryItem>>?,
    val newAppsLoaded: Boolean = true,
    val recentlyUpdatedAppsLoaded: Boolean = true,
) : DiscoverModel()
