package de.dalbevik.myzel.watch

import androidx.core.os.LocaleListCompat
import androidx.lifecycle.asFlow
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
import org.evvero.download.getImageModel
import org.evvero.download.PackageName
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

  private val localeList = LocaleListCompat.getDefault()

  /**
   * Emits null while no watch is paired. mapLatest cancels an unfinished load when any input
   * changes, and sharing stays alive 5 seconds after the last subscriber leaves, so brief
   * re-subscriptions reuse the list.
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
    // Only packages reported installed on the watch are listed; those absent from the catalog are
    // dropped below.
    val packages = watchPackages.values.filter { it.installed }
    return packages.mapNotNull { wp ->
      val watchApp = watchApps[wp.packageName] ?: return@mapNotNull null
      val app = db.getAppDao().getApp(watchApp.repoId, wp.packageName)
      val icon = app?.getIcon(localeList)
      // An image request is built only when the repo app and a localized icon both exist.
      val image = if (app != null && icon != null) {
        icon.getImageModel(
          repoManager.getRepository(watchApp.repoId),
          settingsManager.proxyConfig,
        ) as? DownloadRequest
      } else {
        null
      }
      // Kept as a set so the version filter checks membership in constant time.
      val watchCodes = watchApp.watchVersions.map { it.versionCode }.toHashSet()
      val watchSignerHashes = HashSet<String>()
      watchApp.watchVersions.forEach { vv ->
        (vv.signer ?: emptyList()).forEach { watchSignerHashes.add(it) }
      }
      // A mismatch needs hashes on both sides with none in common; an empty side never counts as a
      // mismatch.
      val mismatch = wp.signers.isNotEmpty() && watchSignerHashes.isNotEmpty() &&
        wp.signers.intersect(watchSignerHashes).isEmpty()
      val installed = wp.versionCode
      // Newest watch version that fits this watch, kept only if it is newer than the installed
      // one and signed alike.
      val best = db.getVersionDao().getAppVersions(watchApp.repoId, wp.packageName)
        .asFlow()
        .first()
        .filter { it.isForWatch && it.versionCode in watchCodes && it.fitsWatch(watch.sdk) }
        .maxByOrNull { it.versionCode }
        ?.takeIf { it.versionCode > installed && signedLike(it, wp) }
      // Items sort by lowercased name, which falls back to the package name when the repo has no
      // app entry.
      WatchAppItem(
        packageName = wp.packageName,
        name = app?.name ?: wp.packageName,
        icon = PackageName(wp.packageName, image),
        watch = wp,
        update = best,
        signerMismatch = mismatch,
      )
    }.sortedBy { it.name.lowercase() }
  }

  /** Names of the repos whose watch variant of [packageName] is signed like [signers]. */
  suspend fun reposSignedLike(packageName: String, signers: List<String>): List<String> =
    withContext(Dispatchers.IO) {
      db.getVersionDao().getAppVersions(packageName)
        .asFlow()
        .first()
        .filter {
          // A version matches when any of its SHA-256 signer hashes is in signers; repos whose
          // name cannot be resolved are left out.
          it.isForWatch && (it.signer?.sha256 ?: emptyList()).any(signers::contains)
        }
        .map { it.repoId }
        .distinct()
        .mapNotNull { repoManager.getRepository(it)?.getName(localeList) }
    }

  private fun signedLike(version: AppVersion, wp: WatchPackage): Boolean {
    val vsigners = version.signer?.sha256 ?: emptyList()
    // Either side lacking hashes returns true, so an update is not withheld for missing signer
    // data.
    if (vsigners.isEmpty() || wp.signers.isEmpty()) return true // can't tell → trust
    return wp.signers.intersect(vsigners).isNotEmpty()
  }
}
