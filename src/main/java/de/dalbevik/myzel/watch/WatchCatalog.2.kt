package de.dalbevik.myzel.watch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors
import org.evvero.database.AppOverviewItem
import org.evvero.index.v2.PackageVersion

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
