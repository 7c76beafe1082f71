/*
 * Builds the list of apps installed on the paired watch by joining the installer's watch and
 * package state with the watch catalog and the local database. Each installed package found in the
 * catalog gets a name and icon from its repo entry, a flag when its signers share none with the
 * catalog's, and, as its update, the newest version that fits the watch, is newer than the
 * installed one and is signed alike. The composables below reach this class through a Hilt entry
 * point and pass its results and the installer's state to the UI.
 */
package de.dalbevik.myzel.watch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.asFlow
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import org.evvero.database.AppVersion
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.settings.SettingsManager

class WatchAppList(
  private val db: FDroidDatabase,
  private val repoManager: RepoManager,
  private val settingsManager: SettingsManager,
  catalog: WatchCatalog,
  installer: WatchInstaller,
  scope: CoroutineScope,
) {

  /**
   * Read once, when the object is built; later locale changes do not reach names or icons.
   */
  private val localeList = LocaleListCompat.getDefault()

  /**
   * Recomputes whenever any source emits, and mapLatest cancels a load still running; nothing is
   * produced until the catalog is non-null, and the upstream stays active for 5 s after the last
   * collector leaves.
   */
  val items: StateFlow<List<WatchAppItem>?> = combine(
    installer.watch, catalog.apps.filterNotNull(), installer.apps,
  ) { watch, watchApps, watchPackages -> Triple(watch, watchApps, watchPackages) }
    .mapLatest { (watch, watchApps, watchPackages) ->
      if (watch == null) null else load(watch, watchApps, watchPackages)
    }
    .stateIn(scope, SharingStarted.WhileSubscribed(5000), null)

  private suspend fun load(
    watch: PairedWatch,
    watchApps: Map<String, WatchApp>,
    watchPackages: Map<String, WatchPackage>,
  ): List<WatchAppItem> {
    // Only packages marked installed are listed; a package missing from the catalog is dropped on
    // the next line.
    val packages = watchPackages.values.filter { it.installed }
    return packages.mapNotNull { wp ->
      val watchApp = watchApps[wp.packageName] ?: return@mapNotNull null
      // A missing app entry still yields an item, with the package name as its name and no icon
      // image.
      val app = db.getAppDao().getApp(watchApp.repoId, wp.packageName)
      val icon = app?.getIcon(localeList)
      val image = if (app != null && icon != null) {
        icon.getImageModel(
          repoManager.getRepository(watchApp.repoId),
          settingsManager.proxyConfig,
        ) as? DownloadRequest
      } else {
        null
      }
      // Version codes the catalog offers for the watch; a database version outside this set is
      // never chosen as an update.
      val watchCodes = watchApp.watchVersions.map { it.versionCode }.toHashSet()
      val watchSignerHashes = HashSet<String>()
      watchApp.watchVersions.forEach { vv ->
        (vv.signer ?: emptyList()).forEach { watchSignerHashes.add(it) }
      }
      // True only when both sides list signers and none overlap, e.g. installed {A} against
      // catalog {B}; if either list is empty, the result is false.
      val mismatch = wp.signers.isNotEmpty() && watchSignerHashes.isNotEmpty() &&
        wp.signers.intersect(watchSignerHashes).isEmpty()
      // Example: installed 10, watch candidates 9, 12 and 15, with 15 not fitting the SDK; 12 is
      // the newest left and exceeds 10, so it becomes the update if signedLike passes.
      val installed = wp.versionCode
      // Newest watch version that fits this watch, kept only if it is newer than the installed
      // one and signed alike.
      val best = db.getVersionDao().getAppVersions(watchApp.repoId, wp.packageName)
        .asFlow()
        .first()
        .filter { it.isForWatch() && it.versionCode in watchCodes && it.fitsWatch(watch.sdk) }
        .maxByOrNull { it.versionCode }
        ?.takeIf { it.versionCode > installed && signedLike(it, wp) }
      WatchAppItem(
        packageName = wp.packageName,
        name = app?.name ?: wp.packageName,
        iconModel = PackageName(wp.packageName, image),
        installed = wp,
        update = best,
        otherSigner = mismatch,
      )
    }.sortedBy { it.name.lowercase() }
  }

  /** Names of the repos whose watch variant of [packageName] is signed like [signers]. */
  suspend fun reposSignedLike(packageName: String, signers: List<String>): List<String> =
    withContext(Dispatchers.IO) {
      // Queries every repo, not just one, so each repo carrying a matching watch variant is
      // counted once.
      db.getVersionDao().getAppVersions(packageName)
        .asFlow()
        .first()
        .filter {
          it.isForWatch() && (it.signer?.sha256 ?: emptyList()).any(signers::contains)
        }
        .map { it.repoId }
        .distinct()
        .mapNotNull { repoManager.getRepository(it)?.getName(localeList) }
    }

  /**
   * Returns false only when both lists are non-empty and share no hash.
   */
  private fun signedLike(version: AppVersion, wp: WatchPackage): Boolean {
    val vsigners = version.signer?.sha256 ?: emptyList()
    if (vsigners.isEmpty() || wp.signers.isEmpty()) return true // can't tell → trust
    return wp.signers.intersect(vsigners).isNotEmpty()
  }
}

/**
 * Remembers the repos whose signers match [app], or null while loading or in inspection mode.
 */
@Composable
fun rememberReposSignedLike(app: WatchPackage): List<String>? {
    // Previews get null, so no injection is attempted.
    if (LocalInspectionMode.current) return null

    val context = LocalContext.current
    // The entry point is resolved once and kept across recompositions.
    val list = remember {
        EntryPointAccessors.fromApplication(context, WatchAppListEntryPoint::class.java)
            .watchAppList()
    }
    val packageName = app.packageName
    val signers = app.signers
    // Starts with null and restarts the lookup whenever the package name or signer list changes.
    return produceState<List<String>?>(null, packageName, signers) {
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

    // Returns null until a watch is paired; item data not yet loaded shows as an empty list.
    val paired = watch ?: return null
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
