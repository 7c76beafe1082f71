/*
 * Builds one app list's model by combining all apps from the database, minus watch-only ones, with
 * the repository list, the installed-apps cache and the current filters. Sort order and filters
 * live as saved-state flows under the companion keys, seeded from settings when a key is not yet
 * saved. The AppListActions methods write new values into the saved state, and the flows carry
 * them back into the model. saveFilters copies the current values into settings. The model is
 * built on IO and is null until the first combine.
 */
package org.evvero.ui.lists

import android.app.Application
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.dalbevik.myzel.watch.WatchCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.AppListSortOrder
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.categories.CategoryItem

/** A repository that the list can be narrowed to. */
data class AppListRepository(val repoId: Long, val name: String, val icon: Any?)

/** An anti-feature that the list can leave out; the index gives no icons, so the filter shows its default. */
data class AntiFeatureItem(val id: String, val name: String, val iconModel: Any? = null)

/**
 * The choices offered for categories, repositories and anti-features come from the list's apps
 * before filtering, so choosing a filter never removes its own choice.
 */
data class AppListModel(
    val apps: List<AppListItem>?,
    val sortBy: AppListSortOrder,
    val filterIncompatible: Boolean,
    val categories: List<CategoryItem>?,
    val repositories: List<AppListRepository>,
    val antiFeatures: List<AntiFeatureItem>?,
    val filteredCategoryIds: Set<String>,
    val filteredRepositoryIds: Set<Long>,
    val filteredAntiFeatureIds: Set<String>,
)

/**
 * The filter UI calls these methods. Each one except saveFilters rewrites saved-state values,
 * which produces a new model.
 */
interface AppListActions {
    fun sortBy(sort: AppListSortOrder)
    fun toggleFilterIncompatible()
    fun addCategory(categoryId: String)
    fun removeCategory(categoryId: String)
    fun addRepository(repoId: Long)
    fun removeRepository(repoId: Long)
    fun addAntiFeature(antiFeatureId: String)
    fun removeAntiFeature(antiFeatureId: String)
    fun saveFilters()
    fun clearFilters()
}

/**
 * Pairs a model with the actions that change it.
 */
interface AppListInfo {
    val model: AppListModel
    val actions: AppListActions
}

/**
 * The apps of one list (a category, a repository, the new or recently updated ones, all), sorted
 * and narrowed by the filters. The filters live in the saved state of the list's own back-stack entry;
 * saved filters are the ones that every list starts with.
 */
@Suppress("UNUSED_PARAMETER")
class AppListViewModel(
    app: Application,
    private val appListType: AppListType,
    private val savedStateHandle: SavedStateHandle,
    db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val settingsManager: SettingsManager,
    onboardingManager: OnboardingManager,
    private val installedAppsCache: InstalledAppsCache,
    watchCatalog: WatchCatalog,
) : AndroidViewModel(app), AppListActions {

    /**
     * hiltViewModel calls create with the navigation key's list type; the other constructor
     * arguments come from the injector.
     */
    interface Factory {
        fun create(appListType: AppListType): AppListViewModel
    }

    /**
     * Read once at construction; names and icons use these locales for the whole life of the
     * model.
     */
    private val locales = LocaleListCompat.getDefault()

    /**
     * The sort is kept as the enum's name. Any setting value except "name" maps to LAST_UPDATED.
     * getStateFlow uses the default only when the key is not yet in the saved state.
     */
    private val sortByState = savedStateHandle.getStateFlow(
        SORT, if (settingsManager.appListSortOrder == "name") AppListSortOrder.NAME.name else AppListSortOrder.LAST_UPDATED.name,
    )
    private val incompatibleState = savedStateHandle.getStateFlow(INCOMPATIBLE, settingsManager.appListFilterIncompatible)
    /**
     * The sets are kept as lists here and turned back into sets in filters.
     */
    private val categoriesState = savedStateHandle.getStateFlow(CATEGORIES, settingsManager.getAppListFilter(CATEGORIES).toList())
    /**
     * Repository ids are stored in settings as strings and parsed to Long; saveFilters writes them
     * with toString, so they parse back unchanged.
     */
    private val repositoriesState =
        savedStateHandle.getStateFlow(REPOSITORIES, settingsManager.getAppListFilter(REPOSITORIES).map { it.toLong() })
    private val antiFeaturesState =
        savedStateHandle.getStateFlow(ANTI_FEATURES, settingsManager.getAppListFilter(ANTI_FEATURES).toList())

    /**
     * Any change to one of the five saved values emits a new Filters. valueOf needs an
     * AppListSortOrder name in SORT, which the initial value and sortBy both write.
     */
    private val filters = combine(
        sortByState, incompatibleState, categoriesState, repositoriesState, antiFeaturesState,
    ) { sort, incompatible, categories, repos, antiFeatures ->
        Filters(AppListSortOrder.valueOf(sort), incompatible, categories.toSet(), repos.toSet(), antiFeatures.toSet())
    }

    /**
     * Holds the five filter values as one snapshot for the model.
     */
    private class Filters(
        val sortBy: AppListSortOrder,
        val filterIncompatible: Boolean,
        val categories: Set<String>,
        val repositories: Set<Long>,
        val antiFeatures: Set<String>,
    )

    /**
     * installedApps is combined only so that installs and removals re-run the mapping, because
     * toListItem reads the cache directly.
     */
    val model: StateFlow<AppListModel?> = combine(
        watchCatalog.withoutWatchOnly(db.getAppDao().getRecentlyUpdatedAppsFlow(Int.MAX_VALUE)),
        repoManager.repositoriesState,
        installedAppsCache.installedApps,
        filters,
    ) { all, repos, _, f ->
        val inList = all.filter { it.isInList() }
        /**
         * An app stays only if all four tests hold. An empty category or repository set does not
         * narrow the list, and one chosen category among the app's is enough. Any chosen
         * anti-feature removes the apps that have it. For example, with categories {Games} and
         * anti-features {Ads}, an app in Games and Tools with Ads is dropped, and one in Games
         * without Ads stays.
         */
        val items = inList.filter { item ->
            (!f.filterIncompatible || item.isCompatible) &&
                (f.categories.isEmpty() || item.categories.orEmpty().any { it in f.categories }) &&
                (f.repositories.isEmpty() || item.repoId in f.repositories) &&
                item.antiFeatureKeys.none { it in f.antiFeatures }
        }.map { it.toListItem() }
        /**
         * Only enabled repositories with at least one app in the list are offered. A repository
         * without a name shows its address.
         */
        AppListModel(
            apps = when (f.sortBy) {
                // Lowercased so that case does not matter, e.g. "apple" sorts before "Banana".
                AppListSortOrder.NAME -> items.sortedBy { it.name.lowercase() }
                // Newest first.
                AppListSortOrder.LAST_UPDATED -> items.sortedByDescending { it.lastUpdated }
            },
            sortBy = f.sortBy,
            filterIncompatible = f.filterIncompatible,
            categories = inList.flatMap { it.categories.orEmpty() }.distinct().sorted()
                .map { CategoryItem(it, it, Icons.Filled.Category) },
            repositories = repos.orEmpty().filter { repo -> repo.enabled && inList.any { it.repoId == repo.repoId } }
                .map { repo ->
                    AppListRepository(repo.repoId, repo.getName(locales) ?: repo.address,
                        repo.getIcon(locales)?.getImageModel(repo, settingsManager.proxyConfig))
                },
            antiFeatures = inList.flatMap { it.antiFeatureKeys }.distinct().sorted().map { AntiFeatureItem(it, it) },
            filteredCategoryIds = f.categories,
            filteredRepositoryIds = f.repositories,
            filteredAntiFeatureIds = f.antiFeatures,
        )
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * New means added within the last NEW_DAYS days: 14 × 86,400,000 ms = 1,209,600,000 ms before
     * now, with the clock read for each app. NEW_DAYS is a Long, so the product is computed in
     * Long. MostDownloaded always yields an empty list.
     */
    private fun AppOverviewItem.isInList(): Boolean = when (val type = appListType) {
        is AppListType.Category -> categories.orEmpty().contains(type.categoryId)
        is AppListType.Repository -> repoId == type.repoId
        is AppListType.New -> added >= System.currentTimeMillis() - NEW_DAYS * 24 * 60 * 60 * 1000
        is AppListType.Author -> authorName == type.authorName
        // the index counts no downloads
        is AppListType.MostDownloaded -> false
        is AppListType.RecentlyUpdated, is AppListType.All -> true
    }

    /**
     * Installed apps get a PackageName model that wraps the repository icon. A missing name falls
     * back to the package name, and a missing summary to an empty string.
     */
    private fun AppOverviewItem.toListItem(): AppListItem {
        val repo = repoManager.repositoriesState.value?.find { it.repoId == repoId }
        val icon = getIcon(locales)?.getImageModel(repo, settingsManager.proxyConfig) as? DownloadRequest
        val installed = installedAppsCache.isInstalled(packageName)
        return AppListItem(
            repoId = repoId,
            packageName = packageName,
            name = getName(locales) ?: packageName,
            summary = getSummary(locales) ?: "",
            lastUpdated = lastUpdated,
            isInstalled = installed,
            isCompatible = isCompatible,
            iconModel = if (installed) PackageName(packageName, icon) else icon,
            categories = categories?.toSet(),
            antiFeatures = antiFeatureKeys.toSet(),
        )
    }

    /**
     * Writing to the saved state updates sortByState and, through it, the model.
     */
    override fun sortBy(sort: AppListSortOrder) {
        savedStateHandle[SORT] = sort.name
    }

    /**
     * Flips the flow's current value, so two calls restore the start.
     */
    override fun toggleFilterIncompatible() {
        savedStateHandle[INCOMPATIBLE] = !incompatibleState.value
    }

    /**
     * Appends to the saved list; Filters turns it into a set, so the order does not count.
     */
    override fun addCategory(categoryId: String) {
        savedStateHandle[CATEGORIES] = categoriesState.value + categoryId
    }

    override fun removeCategory(categoryId: String) {
        savedStateHandle[CATEGORIES] = categoriesState.value - categoryId
    }

    override fun addRepository(repoId: Long) {
        savedStateHandle[REPOSITORIES] = repositoriesState.value + repoId
    }

    override fun removeRepository(repoId: Long) {
        savedStateHandle[REPOSITORIES] = repositoriesState.value - repoId
    }

    override fun addAntiFeature(antiFeatureId: String) {
        savedStateHandle[ANTI_FEATURES] = antiFeaturesState.value + antiFeatureId
    }

    override fun removeAntiFeature(antiFeatureId: String) {
        savedStateHandle[ANTI_FEATURES] = antiFeaturesState.value - antiFeatureId
    }

    /**
     * Stores the current filters as the starting values for lists created later. The sort is
     * written as "name" or "lastUpdated", the form the constructor reads back.
     */
    override fun saveFilters() {
        settingsManager.appListSortOrder = if (sortByState.value == AppListSortOrder.NAME.name) "name" else "lastUpdated"
        settingsManager.appListFilterIncompatible = incompatibleState.value
        settingsManager.setAppListFilter(CATEGORIES, categoriesState.value.toSet())
        settingsManager.setAppListFilter(REPOSITORIES, repositoriesState.value.map { it.toString() }.toSet())
        settingsManager.setAppListFilter(ANTI_FEATURES, antiFeaturesState.value.toSet())
    }

    /**
     * Keeps the sort order and the incompatible flag. Nothing is written to settings, so the saved
     * defaults stay until saveFilters runs.
     */
    override fun clearFilters() {
        savedStateHandle[CATEGORIES] = emptyList<String>()
        savedStateHandle[REPOSITORIES] = emptyList<Long>()
        savedStateHandle[ANTI_FEATURES] = emptyList<String>()
    }

    /**
     * The keys name the saved-state entries. For the three sets, they also name the settings
     * filters.
     */
    private companion object {
        const val SORT = "sortBy"
        const val INCOMPATIBLE = "filterIncompatible"
        const val CATEGORIES = "categories"
        const val REPOSITORIES = "repositories"
        const val ANTI_FEATURES = "antiFeatures"
        /**
         * The number of days that count as new for AppListType.New.
         */
        const val NEW_DAYS = 14L
    }
}
