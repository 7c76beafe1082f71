package de.dalbevik.myzel.ui.apps

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase

/**
 * The apps that came into a repository in the last two weeks, newest first, and their package
 * names for the "new" badges.
 */
class NewApps(db: FDroidDatabase, scope: CoroutineScope) {

    val apps: Flow<List<AppOverviewItem>> = db.getAppDao().getRecentlyUpdatedAppsFlow(2000)
        .map { list ->
            val twoWeeksAgo = System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000
            list.filter { it.added >= twoWeeksAgo }.sortedByDescending { it.added }
        }
        .shareIn(scope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    val packageNames: StateFlow<Set<String>> = apps
        .map { list -> list.mapTo(HashSet()) { it.packageName } }
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), emptySet())
}
