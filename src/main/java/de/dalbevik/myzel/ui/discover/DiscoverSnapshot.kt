/*
 * Keeps the Discover screen's last shown "new" and "recently updated" app lists on disk and turns
 * them back into displayable items. Callers hand in the current lists through rememberNewApps and
 * rememberRecentlyUpdatedApps. Once both have arrived, changes are debounced and written as JSON
 * through a temporary file. saved is filled once from the file at startup and again after each
 * successful write. It is combined with the installed apps and the repositories into items, which
 * is recomputed whenever any of the three changes.
 */
package de.dalbevik.myzel.ui.discover

import android.content.Context

import androidx.core.os.LocaleListCompat

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.*
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import mu.KotlinLogging

import org.evvero.database.AppOverviewItem
import org.evvero.database.Repository
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.index.v2.FileV2
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.ui.discover.AppDiscoverItem

/**
 * Cache of the last displayed Discover screen (new + recently updated app lists).
 *
 * Persisted to [file], debounced, as just the two [SnapshotLists] (no labels/icons from the
 * index), written atomically via a temporary file. Unknown keys are ignored when reading.
 *
 * Resolution to displayable items reuses [AppDiscoverItem] and the F-Droid helpers; changes
 * to the installed apps update the installed state of the items.
 */
@Singleton
class DiscoverSnapshot @Inject constructor(
    @ApplicationContext context: Context,
    private val scope: CoroutineScope,
    private val settingsManager: SettingsManager,
    repoManager: RepoManager,
    installedAppsCache: InstalledAppsCache,
) {
    private val log = KotlinLogging.logger {}

    private val file = File(context.filesDir, "myzel/discover.json")
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Mirrors what is on disk, and is set by both the reader and the writer below; items stay at
     * null while this is null.
     */
    private val saved = MutableStateFlow<SnapshotLists?>(null)
    /**
     * Null until the first remember call, so nothing is written before the screen has supplied
     * real lists.
     */
    private val currentNew = MutableStateFlow<List<SnapshotApp>?>(null)
    private val currentRecentlyUpdated = MutableStateFlow<List<SnapshotApp>?>(null)

    /** The last displayed content, or null if the user has not viewed any yet. */
    val items: StateFlow<SnapshotItems?> = combine(
        saved.filterNotNull(),
        installedAppsCache.installedApps,
        repoManager.repositoriesState.filterNotNull(),
    ) { lists, installed, repos ->
        SnapshotItems(
            newApps = lists.newApps.toItems(installed, repos),
            recentlyUpdatedApps = lists.recentlyUpdatedApps.toItems(installed, repos),
        )
    }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        scope.launch {
            // A missing, unreadable or undecodable file all leave saved at null, so items do not
            // emit until a write succeeds.
            saved.value = try {
                if (file.exists()) json.decodeFromString<SnapshotLists>(file.readText()) else null
            } catch (e: Exception) {
                log.warn(e) { "Could not read $file" }
                null
            }
        }
        scope.launch {
            // Emits only once both lists have been set at least once, then again on each later
            // change to either list.
            combine(
                currentNew.filterNotNull(),
                currentRecentlyUpdated.filterNotNull(),
                ::SnapshotLists,
            )
                .distinctUntilChanged()
                .debounce(2_000)
                .filter { it != saved.value }
                .collect { v ->
                    try {
                        file.parentFile?.mkdirs()
                        // Writing a sibling .tmp file first means an interrupted write leaves the
                        // previous file in place.
                        val tmp = File("$file.tmp")
                        tmp.writeText(json.encodeToString(SnapshotLists.serializer(), v))
                        // renameTo reports failure by returning false instead of throwing, and
                        // then saved keeps its old value.
                        if (tmp.renameTo(file)) saved.value = v
                    } catch (e: Exception) {
                        log.warn(e) { "Could not write $file" }
                    }
                }
        }
    }

    fun rememberNewApps(list: List<AppOverviewItem>) {
        currentNew.value = list.toSnapshot()
    }

    fun rememberRecentlyUpdatedApps(list: List<AppOverviewItem>) {
        currentRecentlyUpdated.value = list.toSnapshot()
    }

    private fun List<AppOverviewItem>.toSnapshot(): List<SnapshotApp> {
        val locales = LocaleListCompat.getDefault()
        // Only the first 60 entries of each list are kept. A missing localized name falls back to
        // the package name.
        return take(60).map {
            SnapshotApp(
                packageName = it.packageName,
                name = it.getName(locales) ?: it.packageName,
                lastUpdated = it.lastUpdated,
                repoId = it.repoId,
                icon = it.getIcon(locales),
            )
        }
    }

    /**
     * installed is only checked for its keys, so the values are never read.
     */
    private fun List<SnapshotApp>.toItems(
        installed: Map<String, *>,
        repos: List<Repository>,
    ): List<AppDiscoverItem> {
        val proxy = settingsManager.proxyConfig
        return mapNotNull { app ->
            val repo = repos.firstOrNull { it.repoId == app.repoId && it.enabled }
                ?: return@mapNotNull null // repo gone/disabled -> no location, skip
            val isInstalled = installed.containsKey(app.packageName)
            // Null when the snapshot has no icon; otherwise the icon is resolved against the
            // repository and the current proxy setting.
            val icon = app.icon?.getImageModel(repo, proxy)
            AppDiscoverItem(
                name = app.name,
                imageModel = if (isInstalled) PackageName(app.packageName, icon as? DownloadRequest) else icon,
                isInstalled = isInstalled,
                lastUpdated = app.lastUpdated,
                packageName = app.packageName,
            )
        }
    }
}

data class SnapshotItems(
    val newApps: List<AppDiscoverItem>,
    val recentlyUpdatedApps: List<AppDiscoverItem>,
)

/**
 * A field without a default that is missing from the file makes decoding throw, which leaves saved
 * at null.
 */
@Serializable
private data class SnapshotApp(
    val packageName: String,
    val name: String,
    val lastUpdated: Long,
    val repoId: Long,
    val icon: FileV2?,
)

@Serializable
private data class SnapshotLists(
    val newApps: List<SnapshotApp>,
    val recentlyUpdatedApps: List<SnapshotApp>,
)
