/*
 * Builds the shared flows behind the Neueste view from the catalog-filtered new-app list and a
 * database query of recently updated apps. The updated list is shared with a replay of one, so
 * count and other collectors reuse one query that stops five seconds after the last subscriber
 * leaves. count stays null until both lists have emitted, and it counts a package that is in both
 * lists only once.
 */
package de.dalbevik.myzel.recent

import de.dalbevik.myzel.ui.apps.NewApps
import de.dalbevik.myzel.watch.WatchCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.FDroidDatabase

/**
 * Quelle für die "Neueste"-Ansicht: baut aus den neuen apps und einer Abfrage der zuletzt
 * aktualisierten apps die Liste der apps der letzten zwei Wochen zusammen.
 */
class RecentAppsSource(
    database: FDroidDatabase,
    apps: NewApps,
    catalog: WatchCatalog,
    scope: CoroutineScope,
) {
    /** Apps, die neu in einem Repo sind, ohne uhr-reine Repos. */
    val newApps = catalog.withoutWatchOnly(apps.apps)

    /** Apps, die in den letzten zwei Wochen aktualisiert wurden, ohne uhr-reine Repos. Geteilt, damit
     * Zählung und Liste denselben Datenbank-Flow nutzen. */
    val updatedApps = catalog.withoutWatchOnly(database.getAppDao().getRecentlyUpdatedAppsFlow(2000))
        .map { apps ->
            val twoWeeksAgo = System.currentTimeMillis() - 2 * 7 * 24 * 60 * 60 * 1000
            // The cutoff is taken anew on each emission: 2*7*24*60*60*1000 = 1,209,600,000 ms, and
            // an app updated exactly at the cutoff is kept.
            apps.filter { it.lastUpdated >= twoWeeksAgo }
        }.shareIn(scope, SharingStarted.WhileSubscribed(5_000), replay = 1)
    /** Größe der Neueste-Liste: Union aus "neu im Repo" und "in einem Update neu erschienen". */
    val count: StateFlow<Int?> = newApps
        .combine(updatedApps) { newApps, updatedApps ->
            (newApps.map { it.packageName } + updatedApps.map { it.packageName }).toSet().size
        }
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), null)

}
