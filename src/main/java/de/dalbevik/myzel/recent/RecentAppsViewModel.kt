/*
 * Merges the recent new and updated apps with install, update and issue state into one screen
 * model, recomputed on Dispatchers.IO whenever any of the five inputs emits. The model stays null
 * until all inputs have emitted.
 */
package de.dalbevik.myzel.recent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.dalbevik.myzel.ui.apps.PanelItems
import de.dalbevik.myzel.ui.nav.displayName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.updates.UpdatesManager

/**
 * ViewModel für die Neueste-Ansicht: verbindet die über die letzten zwei Wochen erschienenen apps
 * (neu im Repo oder in einem Update neu dazugekommen) mit Installations- und Update-Status. Die
 * Berechnung läuft auf `Dispatchers.IO`.
 */
internal class RecentAppsViewModel(
    repoManager: RepoManager,
    installedAppsCache: InstalledAppsCache,
    updatesManager: UpdatesManager,
    source: RecentAppsSource,
    private val panelItems: PanelItems,
) : ViewModel() {

    val model: StateFlow<RecentAppsModel?> = combine(
        source.newApps,
        source.updatedApps,
        installedAppsCache.installedApps,
        updatesManager.updates,
        updatesManager.appsWithIssues,
    ) { newApps, updatedApps, installedApps, updates, appsWithIssues ->
        val recent = (newApps.map { it to true } + updatedApps.map { it to false })
            .sortedByDescending { (app, _) -> app.lastUpdated }
            .mapNotNull { (app, isNew) ->
                val listItem = panelItems.listItem(app) ?: return@mapNotNull null
                // isNew records which list the app came from, so an app in both lists gives two
                // rows. The descending sort is stable, so the new row comes first when the times
                // are equal.
                RecentItem(
                    app = listItem,
                    isNew = isNew,
                    installed = panelItems.panelItem(listItem, updates, appsWithIssues),
                )
            }
        // Only repos that actually contribute to this list are listed as sources.
        val contributingRepoIds = recent.mapTo(HashSet()) { it.app.repoId }
        // The repositories' current value is read once per recomputation and is not an input, so a
        // repo change shows only on the next emission of another input. A null state gives no
        // sources.
        val sources = repoManager.repositoriesState.value.orEmpty()
            .filter { it.repoId in contributingRepoIds }
            .map { RecentRepo(repoId = it.repoId, name = it.displayName()) }
        // Sources keep the repository manager's order, not the order of the apps.
        RecentAppsModel(items = recent, repos = sources)
    }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

}
