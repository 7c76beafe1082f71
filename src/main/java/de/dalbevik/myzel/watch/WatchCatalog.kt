package de.dalbevik.myzel.watch

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors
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
import org.evvero.index.v2.PackageVersion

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

/**
 * Whether the catalog currently shows any watch apps. Always `false` in inspection mode.
 */
@Composable
fun rememberHasWatchApps(): Boolean {
    if (LocalInspectionMode.current) return false
    val context = LocalContext.current
    // The entry point is looked up once per composition; a lookup on every recomposition would
    // repeat the Hilt access for nothing.
    val watchCatalog = remember {
        EntryPointAccessors.fromApplication(context, WatchCatalogEntryPoint::class.java).watchCatalog()
    }
    // A null value means the catalog hasn't loaded yet, which counts the same as empty.
    val shown = watchCatalog.shown.collectAsState().value
    return !shown.isNullOrEmpty()
}

/**
 * The catalog entry for [packageName], or `null` when it isn't a shown watch app, when
 * [packageName] is `null`, or in inspection mode.
 */
@Composable
fun rememberWatchApp(packageName: String?): WatchApp? {
    // Returning before any remember or collectAsState keeps this call free of state for a null
    // name.
    if (packageName == null) return null
    if (LocalInspectionMode.current) return null
    val context = LocalContext.current
    val watchCatalog = remember {
        EntryPointAccessors.fromApplication(context, WatchCatalogEntryPoint::class.java).watchCatalog()
    }
    val shown = watchCatalog.shown.collectAsState().value
    return shown?.get(packageName)
}

/**
 * Whether this version is meant to run on a watch: it requires the `watch` platform feature.
 */
fun PackageVersion.isForWatch(): Boolean =
    packageManifest.featureNames?.contains("android.hardware.type.watch") == true

/**
 * Whether a watch version's declared floor lets it run on a watch with [watchSdk].
 *
 * Only counts when both sides are known. A version that declares no floor, or a watch whose build
 * we couldn't read, is not something we are entitled to refuse on.
 */
fun PackageVersion.fitsWatch(watchSdk: Int): Boolean {
    // A zero or negative SDK means the watch's build is unknown, so nothing is refused.
    if (watchSdk <= 0) return true
    // A version without a declared floor fits any watch.
    val floor = packageManifest.minSdkVersion ?: return true
    return floor <= watchSdk
}

/**
 * This slice with every app that [shown] marks as watch-only taken out.
 */
fun List<AppOverviewItem>.withoutWatchOnly(shown: Map<String, WatchApp>): List<AppOverviewItem> {
    // When no shown app is watch-only, the same list is returned without copying.
    if (shown.values.none { it.watchOnly }) return this
    // Apps missing from shown, or shown but not watch-only, stay in the list.
    return filter { item -> shown[item.packageName]?.watchOnly != true }
}
