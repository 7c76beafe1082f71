/*
 * Builds the state of the app details page from database and manager flows plus the user's
 * repository choices, and recomputes the whole page on any change. data joins this package's
 * versions, preferences, repositories, installed info and install state. appDetails adds the app
 * row, both chosen repository ids, the network state and the issues, then load picks the
 * repository, the suggested version and the main button and wires up the actions. Actions write
 * back through currentRepoId and preferredRepoId, which feed the combine again, or through
 * updatePrefs. The result is computed on the given dispatcher and shared while subscribed, kept
 * for 5 seconds after the last subscriber leaves.
 */
package org.evvero.ui.details

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.LocaleListCompat
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import java.io.File
import java.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.evvero.UpdateChecker
import org.evvero.database.AppPrefs
import org.evvero.database.AppVersion
import org.evvero.database.FDroidDatabase
import org.evvero.database.Repository
import org.evvero.database.best
import org.evvero.download.DownloadRequest
import org.evvero.download.NetworkMonitor
import org.evvero.download.NetworkState
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallState
import org.evvero.install.InstalledAppsCache
import org.evvero.repo.RepoPreLoader
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.signersSha256
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.lists.AntiFeatureItem
import org.evvero.updates.UpdatesManager

/**
 * The details of one app: the versions of the repository shown (the heaviest that has it, until
 * the user picks another), the version suggested for install or update, the install state and the
 * user's choices for the app's updates.
 */
@Suppress("UNUSED_PARAMETER")
class AppDetailsViewModel(
    app: Application,
    private val packageName: String,
    private val scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    repoPreLoader: RepoPreLoader,
    private val updateChecker: UpdateChecker,
    private val updatesManager: UpdatesManager,
    networkMonitor: NetworkMonitor,
    private val settingsManager: SettingsManager,
    onboardingManager: OnboardingManager,
    private val appInstallManager: AppInstallManager,
    private val installedAppsCache: InstalledAppsCache,
) : AndroidViewModel(app) {

    /**
     * Creates the view model for one package. The navigation entry calls it with the key's package
     * name.
     */
    interface Factory {
        fun create(packageName: String): AppDetailsViewModel
    }

    /**
     * Read once when the view model is built, so a later locale change does not refresh the
     * description.
     */
    private val locales = LocaleListCompat.getDefault()

    /** The repository the user picked to see the app from; null for the preferred one. */
    private val currentRepoId = MutableStateFlow<Long?>(null)

    /** The repository whose versions are suggested; null for the heaviest that has the app. */
    private val preferredRepoId = MutableStateFlow<Long?>(null)

    private class Data(
        val versions: List<AppVersion>,
        val prefs: AppPrefs,
        val repos: List<Repository>?,
        val installed: PackageInfo?,
        val installState: InstallState?,
    )

    /**
     * Emits after all five sources have emitted, then again on any change. Installed apps and
     * install states are maps, so a package missing from them becomes null.
     */
    private val data = combine(
        db.getVersionDao().getAppVersions(packageName).asFlow(),
        db.getAppPrefsDao().getAppPrefs(packageName).asFlow(),
        repoManager.repositoriesState,
        installedAppsCache.installedApps,
        appInstallManager.appInstallStates,
    ) { versions, prefs, repos, installed, states ->
        Data(versions, prefs, repos, installed[packageName], states[packageName])
    }

    /** Null while it loads. */
    val appDetails: StateFlow<AppDetailsItem?> = combine(
        data,
        db.getAppDao().getApp(packageName).asFlow(),
        currentRepoId,
        preferredRepoId,
        combine(networkMonitor.networkState, updatesManager.appsWithIssues, ::Pair),
    ) { data, preferredApp, current, preferred, (network, issues) ->
        if (preferredApp == null) return@combine NotFoundAppDetailsItem
        // A missing app row gives the not-found item before load runs. preferred falls back to
        // that row's repoId: with no user choice and a row from repo 3, load gets 3. Only this
        // package's issue is passed on.
        load(data, current, preferred ?: preferredApp.repoId, network, issues?.find { it.packageName == packageName }?.issue)
    }.flowOn(dispatcher).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Calls the DAOs directly; it runs on the dispatcher given to flowOn.
     */
    private fun load(
        data: Data,
        current: Long?,
        preferred: Long,
        network: NetworkState,
        issue: org.evvero.database.AppIssue?,
    ): AppDetailsItem {
        // A repository missing from repos has no weight and sorts after the weighted ones.
        val weights = data.repos.orEmpty().associate { it.repoId to it.weight }
        // Only repositories holding a version of the app count. For example, versions in repos 2
        // and 5 with weights 10 and 30 give [5, 2].
        val repoIds = data.versions.map { it.repoId }.distinct().sortedByDescending { weights[it] }
        val repositories = repoIds.mapNotNull { id -> data.repos?.find { it.repoId == id } }
        // A user pick counts only while it has versions. Otherwise the preferred id is used, even
        // if it has none.
        val repoId = current?.takeIf { it in repoIds } ?: preferred
        val app = db.getAppDao().getApp(repoId, packageName) ?: return NotFoundAppDetailsItem
        val repo = repositories.find { it.repoId == repoId }
        val prefs = data.prefs
        val installed = data.installed
        val installedVersionCode = installed?.let { PackageInfoCompat.getLongVersionCode(it) }

        val versions = data.versions.filter { it.repoId == repoId }
        // A version with no release channel is always offered. One with channels is offered only
        // if the user follows one of them, so a Beta-only version needs Beta in prefs.
        val offered = versions.filter { v -> v.releaseChannels.isEmpty() || v.releaseChannels.any { it in prefs.releaseChannels } }
        // With nothing installed, this picks the highest compatible offered version. With an
        // install, it takes UpdateChecker's update, else the installed version's own entry; it is
        // null if neither exists.
        val suggested = if (installed == null) {
            offered.filter { it.isCompatible }.maxByOrNull { it.versionCode }
        } else {
            updateChecker.getUpdate(offered, installed) ?: versions.find { it.versionCode == installedVersionCode }
        }
        // For example, installed 40 and suggested 42 give true; suggested 40, the fallback entry,
        // gives false.
        val hasUpdate = installedVersionCode != null && suggested != null && suggested.versionCode > installedVersionCode
        // Ignoring code 42 hides 42 but not a later 43, since only stored codes at or above the
        // suggestion count.
        val ignoresCurrentUpdate = hasUpdate && prefs.ignoreVersionCodeUpdate >= suggested!!.versionCode
        val installState = data.installState
        // Branch order matters. A running install shows progress even when an update exists. An
        // app that is not installed offers install only when a version is suggested. An update is
        // offered unless all updates or this one are ignored.
        val mainButtonState = when {
            installState?.showProgress == true -> MainButtonState.PROGRESS
            installed == null -> if (suggested != null) MainButtonState.INSTALL else MainButtonState.NONE
            hasUpdate && !prefs.ignoreAllUpdates && !ignoresCurrentUpdate -> MainButtonState.UPDATE
            else -> MainButtonState.NONE
        }

        val proxy = settingsManager.proxyConfig
        val repoIcon = app.metadata.icon?.getImageModel(repo, proxy)
        val name = app.name ?: packageName
        val context = getApplication<Application>()
        // There is no launch intent for this app itself or for one that is not installed. The
        // package manager may also return null, which hides the Open button.
        val launchIntent = if (installed == null || packageName == context.packageName) null
        else context.packageManager.getLaunchIntentForPackage(packageName)
        val packageUri = Uri.fromParts("package", packageName, null)
        // system apps can't be uninstalled
        val uninstallIntent = installed?.takeIf { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM == 0 }
            ?.let { Intent(Intent.ACTION_DELETE, packageUri).putExtra(Intent.EXTRA_RETURN_RESULT, true) }
        // The lambdas capture this load's prefs, installed info and suggested version, so toggles
        // act on the values from the last build. Choosing a preferred repository also switches the
        // shown one. allowBetaVersions adds Beta if absent and removes it if present.
        val actions = AppDetailsActions(
            installAction = { metadata, version, icon ->
                scope.launch {
                    // The version must be an AppVersion from this page, or the cast throws. The
                    // installed versionName is passed along with it.
                    appInstallManager.install(packageName, metadata, version as AppVersion, installed?.versionName,
                        repoManager.getRepository(version.repoId), icon, true)
                }
            },
            requestUserConfirmation = { state -> scope.launch { appInstallManager.requestUserConfirmation(packageName, state) } },
            checkUserConfirmation = { state -> scope.launch { appInstallManager.checkUserConfirmation(packageName, state) } },
            cancelInstall = { appInstallManager.cancel(packageName) },
            cancelDownload = { appInstallManager.cancel(packageName) },
            processNextStep = { appInstallManager.cancel(packageName) },
            onUninstallResult = { result -> appInstallManager.onUninstallResult(packageName, name, result) },
            onRepoChanged = { currentRepoId.value = it },
            onPreferredRepoChanged = {
                preferredRepoId.value = it
                currentRepoId.value = it
            },
            allowBetaVersions = {
                updatePrefs(prefs.copy(releaseChannels = if (BETA in prefs.releaseChannels) prefs.releaseChannels - BETA
                else prefs.releaseChannels + BETA))
            },
            ignoreAllUpdates = if (installed == null) null else ({ updatePrefs(prefs.toggleIgnoreAllUpdates()) }),
            ignoreThisUpdate = if (!hasUpdate) null else ({ updatePrefs(prefs.toggleIgnoreVersionCodeUpdate(suggested!!.versionCode)) }),
            onNotWarnWhenMetered = { settingsManager.onDontWarnOnMeteredNetwork() },
            launchIntent = launchIntent,
            // the index gives no web page of its apps to share (PanelIntents reads a webBaseUrl no repository has)
            shareIntent = null,
            uninstallIntent = uninstallIntent,
            shareApk = installed?.applicationInfo?.publicSourceDir?.let { apk ->
                Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(apk)))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
        )
        // An installed app's icon is a PackageName model, which carries the repository icon only
        // when that icon is a DownloadRequest. Categories use the id as their name.
        return LoadedAppDetailsItem(
            app = app.metadata,
            actions = actions,
            name = name,
            summary = app.summary,
            icon = if (installed != null) PackageName(packageName, repoIcon as? DownloadRequest) else repoIcon,
            versions = versions.map { VersionItem(it, it.versionCode == installedVersionCode, it == suggested) },
            suggestedVersion = suggested,
            installState = installState ?: InstallState.Unknown,
            networkState = network,
            proxy = proxy,
            categories = app.metadata.categories?.map { CategoryItem(it, it, Icons.Filled.Category) },
            antiFeatures = app.metadata.antiFeatures.map { AntiFeatureItem(it, it) },
            repositories = repositories,
            preferredRepoId = preferred,
            appPrefs = prefs,
            installedVersionCode = installedVersionCode,
            installedVersionName = installed?.versionName,
            installedSigner = installed?.signersSha256()?.firstOrNull(),
            mainButtonState = mainButtonState,
            showOpenButton = launchIntent != null,
            issue = issue,
            ignoresAllUpdates = prefs.ignoreAllUpdates,
            ignoresCurrentUpdate = ignoresCurrentUpdate,
            allowsBetaVersions = BETA in prefs.releaseChannels,
            added = Instant.ofEpochMilli(app.metadata.added),
            description = app.metadata.description.best(locales),
            phoneScreenshots = app.metadata.screenshots.mapNotNull { it.getImageModel(repo, proxy) },
            authorHasMoreThanOneApp = app.metadata.authorName?.let { db.getAppDao().getAppsByAuthor(it).size > 1 } ?: false,
            donateLinks = app.metadata.donate,
        )
    }

    /** Stores the app's update choices, then looks for updates anew so My apps follows them. */
    private fun updatePrefs(prefs: AppPrefs) {
        // The write finishes before loadUpdates starts, so the update check sees the new choices.
        // It runs in the injected scope, not viewModelScope.
        scope.launch {
            db.getAppPrefsDao().update(prefs)
            updatesManager.loadUpdates()
        }
    }

    private companion object {
        /**
         * Compared by exact, case-sensitive equality with prefs.releaseChannels.
         */
        const val BETA = "Beta"
    }
}
