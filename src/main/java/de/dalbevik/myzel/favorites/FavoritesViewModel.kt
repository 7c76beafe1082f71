/*
 * Builds the favorites screen state by matching the stored favorite package names against the
 * database and turning each match into a list item sorted by name. Any change to favorites or
 * installed apps rebuilds the model, and transformLatest cancels a running database query when
 * that happens. The result is shared as a StateFlow that starts at null and keeps its upstream
 * active for five seconds after the last collector leaves.
 */
package de.dalbevik.myzel.favorites

import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.ui.lists.AppListItem

/**
 * favoritesManager is only read while building model, so it is not kept as a property.
 */
class FavoritesViewModel(
    val db: FDroidDatabase,
    val repoManager: RepoManager,
    val settingsManager: SettingsManager,
    val installedAppsCache: InstalledAppsCache,
    favoritesManager: FavoritesManager,
) : ViewModel() {

    /**
     * Read once at construction; names, summaries, icons and sort order all use these values.
     */
    val localeList: LocaleListCompat = LocaleListCompat.getDefault()
    val collator: Collator = Collator.getInstance(Locale.getDefault())

    /**
     * Defines the model that is passed to the UI.
     */
    val model: StateFlow<FavoritesModel?> =
        combine(favoritesManager.favorites, installedAppsCache.installedApps) { apps, _ -> apps }
            .transformLatest { apps ->
                if (apps.isEmpty()) {
                    // With no favorites, the database is never queried.
                    emit(FavoritesModel(apps = emptyList(), unavailable = 0))
                } else {
                    val packageNames = apps.toList()
                    // Favorites whose package is not returned here, or whose repository is unknown
                    // to toListItem, are dropped from the list and counted in unavailable. For
                    // example, 5 favorites with 3 resolvable items give unavailable = 2.
                    db.getAppDao().getAppsFlow(packageNames).map { items ->
                        val listItems = items.mapNotNull { it.toListItem() }
                        // The collator orders names by the device locale rather than by raw
                        // character codes.
                        FavoritesModel(
                            apps = listItems.sortedWith(compareBy(collator) { it.name }),
                            unavailable = apps.size - listItems.size
                        )
                    }.also { emitAll(it) }
                }
            }.flowOn(Dispatchers.IO)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun AppOverviewItem.toListItem(): AppListItem? {
        // An unknown repository makes this return null, so the caller drops the app.
        val repo = repoManager.getRepository(repoId) ?: return null
        // The safe cast leaves the icon null when the image model is not a DownloadRequest.
        val iconModel = getIcon(localeList)?.getImageModel(repo, settingsManager.getProxyConfig()) as? DownloadRequest
        // The installed-apps flow in model only triggers a rebuild, so this lookup is what puts
        // the current status into each item.
        val installed = installedAppsCache.isInstalled(packageName)
        return AppListItem(
            repoId = repoId,
            packageName = packageName,
            name = getName(localeList) ?: "Unknown App",
            summary = getSummary(localeList) ?: "",
            lastUpdated = lastUpdated,
            isInstalled = installed,
            isCompatible = isCompatible,
            // installed apps get their package name as icon model
            iconModel = if (installed) {
                PackageName(packageName, iconModel)
            } else iconModel,
            categories = categories?.toSet(),
            antiFeatures = antiFeatureKeys.toSet()
        )
    }
}
