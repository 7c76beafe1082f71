package de.dalbevik.myzel.watch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors

/**
 * Remembers the repos whose signers match [app], or null while loading or in inspection mode.
 */
@Composable
fun rememberReposSignedLike(app: WatchPackage): List<WatchRepoMatch>? {
    // Previews have no Hilt graph, so the entry point is never reached there.
    if (LocalInspectionMode.current) return null

    val context = LocalContext.current
    // Remembered once, so the entry point is not resolved again on each recomposition.
    val list = remember {
        EntryPointAccessors.fromApplication(context, WatchAppListEntryPoint::class.java)
            .watchAppList()
    }
    val packageName = app.packageName
    val signers = app.signers
    // The keys restart the producer when the package name or signer set changes, and the value
    // goes back to null while the new lookup runs.
    return produceState<List<WatchRepoMatch>?>(null, packageName, signers) {
        value = list.reposSignedLike(app.packageName, app.signers)
    }.value
}

/**
 * Remembers the apps on the paired watch, or null in inspection mode or when no watch is paired.
 */
@Composable
fun rememberWatchApps(): WatchAppsHandle? {
    if (LocalInspectionMode.current) return null

    val context = LocalContext.current
    val point = remember {
        EntryPointAccessors.fromApplication(context, WatchAppListEntryPoint::class.java)
    }
    val list = remember { point.watchAppList() }
    val installer = remember { point.watchInstaller() }

    val watch by installer.watch.collectAsState()
    val items by list.items.collectAsState()
    val checkedAt by installer.appsCheckedAt.collectAsState()
    val checking by installer.checkingAll.collectAsState()
    val reach by installer.reach.collectAsState()
    val wearUpdate by installer.wearUpdate.collectAsState()
    val states by installer.states.collectAsState()

    // Returning here, after every collectAsState call, keeps the number of composable calls the
    // same whether or not a watch is paired.
    val paired = watch ?: return null
    // A list that has not loaded yet shows as empty, not as a missing handle.
    val apps = items ?: emptyList()
    return WatchAppsHandle(
        watch = paired,
        items = apps,
        checkedAt = checkedAt,
        checking = checking,
        reach = reach,
        wearUpdate = wearUpdate,
        states = states,
        check = installer::checkAll,
        // Install every available update in one go.
        updateAll = { installer.installAll(apps.mapNotNull { it.update }) },
    )
}
