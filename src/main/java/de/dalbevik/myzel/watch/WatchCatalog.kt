package de.dalbevik.myzel.watch

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.AppOverviewItem
import org.evvero.database.FDroidDatabase
import org.evvero.database.WatchAppVersion

/**
 * The catalog of apps that have watch builds in the database. An app qualifies when at least one
 * of its version rows is flagged as a watch build.
 *
 * Presented versions are the watch versions of every watch-capable app, minus any whose signer
 * does not match one of the app's Android signers. If the app has no Android versions, all of its
 * watch versions are kept and the app counts as watch-only.
 */
class WatchCatalog internal constructor(
    context: Context,
    database: FDroidDatabase,
    scope: CoroutineScope
) {
    /**
     * A profiling build carries the same package plus ".profiling", so the suffix is stripped to
     * let it still recognize its own entry, e.g. "x.y.profiling" becomes "x.y".
     */
    private val ownPackage = context.packageName.removeSuffix(".profiling")

    /** Watch apps per package, this app's own package included; null until first derived. */
    val shown: StateFlow<Map<String, WatchApp>?> = database.versionDao.watchAppVersionsFlow
        .map(::pair)
        .stateIn(scope, SharingStarted.Eagerly, initialValue = null)

    /** The shown mapping minus this app's own package. */
    val apps: StateFlow<Map<String, WatchApp>?> = shown
        .map { if (it == null) null else it - ownPackage }
        .stateIn(scope, SharingStarted.Eagerly, initialValue = null)

    /** The catalog as of now; suspends until the first mapping is available. */
    suspend fun current(includeOwn: Boolean = false): Map<String, WatchApp> =
        (if (includeOwn) shown else apps).filterNotNull().first()

    /** Combines the given list with the current apps mapping, dropping watch-only entries. */
    fun withoutWatchOnly(versions: Flow<List<AppOverviewItem>>) =
        combine(versions, apps.filterNotNull()) { list, map ->
            list.withoutWatchOnly(map)
        }

    /**
     * Groups the versions by package and derives a [WatchApp] for each package that has
     * matching watch versions.
     *
     * Signers are compared as sets, so order differences don't cause mismatches. Rows with no
     * recorded signer are compared as an empty set.
     */
    fun pair(versions: List<WatchAppVersion>): Map<String, WatchApp> = versions
        .groupBy { it.packageName }
        .mapNotNull { (packageName, rows) ->
            val (wear, android) = rows.partition { it.isWatch }
            // Each Android row contributes one set, so an app signed differently across versions
            // accepts watch rows matching any of them.
            val androidSigners =
                android.mapTo(HashSet()) { (it.signer ?: emptyList()).toSet() }
            // A watch row survives only if its exact signer set equals one Android row's set; a
            // subset or superset is rejected. With no Android rows every watch row is kept.
            val watch = wear.filter { row ->
                android.isEmpty() ||
                    (row.signer ?: emptyList()).toSet() in androidSigners
            }.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            // repoId is taken from the first row of the group, so with rows from several repos the
            // result depends on the database order.
            packageName to WatchApp(
                packageName = packageName,
                repoId = rows.first().repoId,
                watchOnly = android.isEmpty(),
                watchVersions = watch.sortedByDescending { it.versionCode },
                // marks this app's own package, which apps leaves out
                own = packageName == ownPackage
            )
        }
        .toMap()
}
