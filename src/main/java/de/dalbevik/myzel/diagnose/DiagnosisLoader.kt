/*
 * Turns an app-details item into an update diagnosis for the phone. The composable watches the
 * database's version list for the package. On each emission it runs load on the IO dispatcher.
 * That step reads the installed app, drops watch builds, resolves repository names in weight order
 * and hands everything to diagnose. The result lives in Compose state keyed by package name.
 */
package de.dalbevik.myzel.diagnose

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.asFlow
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.watch.isForWatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.evvero.database.AppVersion
import org.evvero.database.Repository
import org.evvero.ui.details.LoadedAppDetailsItem

/**
 * Diagnoses [item] from the repositories' [AppVersion]s. Null in inspection mode or if the app
 * isn't installed. The install error is read from [InstallErrorLog], so the effect also keys on
 * the type of the install state to recompute when it changes.
 */
@Composable
fun rememberUpdateDiagnosis(item: LoadedAppDetailsItem): UpdateDiagnosis? {
  if (LocalInspectionMode.current || item.installedVersionCode == null) return null
  val context = LocalContext.current
  val dep = remember { EntryPointAccessors.fromApplication(context, DiagnosisEntryPoint::class.java) }
  // Keyed on the package name, so switching apps starts from null instead of showing the previous
  // app's diagnosis.
  var diagnosis by remember(item.app.packageName) { mutableStateOf<UpdateDiagnosis?>(null) }
  // Any key change cancels the running collection and starts a new one. Keying on the install
  // state's class restarts only when the state type changes, not when its fields do.
  LaunchedEffect(
    item.app.packageName, item.installedVersionCode, item.preferredRepoId,
    item.appPrefs, item.installState::class,
  ) {
    val db = dep.db()
    // Each new version list from the database replaces the diagnosis; collect keeps suspending
    // until the effect is cancelled.
    db.versionDao.getAppVersions(item.app.packageName).asFlow().collect { versions ->
      diagnosis = withContext(Dispatchers.IO) { load(context, dep, item, versions) }
    }
  }
  return diagnosis
}

fun load(
  context: Context,
  dep: DiagnosisEntryPoint,
  item: LoadedAppDetailsItem,
  versions: List<AppVersion>,
): UpdateDiagnosis? {
  val packageName = item.app.packageName
  // If the installed app can't be read, the whole diagnosis is null and the composable shows
  // nothing.
  val installed = readInstalledApp(context, packageName) ?: return null
  val phoneVersions = versions.filter { !it.isForWatch() }
  val locales = LocaleListCompat.getDefault()
  // Each repo appears once, and ids the repo manager doesn't know are dropped. The heaviest weight
  // comes first, and the label falls back to the address when there is no localized name.
  val repoInfos = phoneVersions
    .map { it.repoId }
    .distinct()
    .mapNotNull { dep.repoManager().getRepository(it) }
    .sortedByDescending { it.weight }
    .map { RepoInfo(it.repoId, it.getName(locales) ?: it.address) }

  // A missing ignore preference becomes 0, and the install error is whatever the log holds for
  // this package, or null.
  return diagnose(
    DiagnosisInput(
      installed = installed,
      device = readDevice(context),
      repos = repoInfos,
      versions = phoneVersions.map { it.toRepoVersion() },
      preferredRepoId = item.preferredRepoId,
      allowsBeta = item.allowsBetaVersions,
      ignoresAll = item.ignoresAllUpdates,
      ignoredVersionCode = item.appPrefs?.ignoreVersionCodeUpdate ?: 0L,
      lastError = InstallErrorLog.get(context).get(packageName),
    ),
  )
}

/** Projects the library [AppVersion] onto the fields the diagnosis reads. */
fun AppVersion.toRepoVersion(): RepoVersion = RepoVersion(
  repoId = repoId,
  versionName = versionName,
  versionCode = versionCode,
  signers = signer?.sha256,
  releaseChannels = releaseChannels,
  isCompatible = isCompatible,
  minSdk = packageManifest.minSdkVersion,
  maxSdk = packageManifest.maxSdkVersion,
  targetSdk = packageManifest.targetSdkVersion,
  nativeCode = nativeCode,
  features = featureNames,
)
